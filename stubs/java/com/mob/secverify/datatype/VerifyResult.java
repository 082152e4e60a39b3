// Stand-in for MobTech SecVerify: what a one-key login hands the app for its server.
package com.mob.secverify.datatype;

public class VerifyResult {
    private final String token;
    private final String operator;
    private final String opToken;

    public VerifyResult(String token, String operator, String opToken) {
        this.token = token;
        this.operator = operator;
        this.opToken = opToken;
    }

    public String getToken() {
        return token;
    }

    public String getOperator() {
        return operator;
    }

    public String getOpToken() {
        return opToken;
    }
}
