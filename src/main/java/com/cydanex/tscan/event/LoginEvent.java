/*
 * Bundles three strings, token, operator and op_token, fixed at construction; with no setters,
 * receivers see exactly what the sender passed, nulls included.
 */
package com.cydanex.tscan.event;

public class LoginEvent {

    private String token;
    private String operator;
    private String op_token;

    public LoginEvent(String token,String operator, String op_token) {
        this.token = token;
        this.operator = operator;
        this.op_token = op_token;
    }

    public String getOp_token() {
        return op_token;
    }

    public String getOperator() {
        return operator;
    }

    public String getToken() {
        return token;
    }
}
