// Stand-in for MobTech's SMS code SDK (cn.smssdk): the receiver of SMSSDK's answers.
package cn.smssdk;

public abstract class EventHandler {

    public abstract void afterEvent(int event, int result, Object data);
}
