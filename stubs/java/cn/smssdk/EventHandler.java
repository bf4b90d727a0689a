/*
 * Stand-in for the SMS verification SDK's event callback (cn.smssdk.EventHandler), written from
 * RegisterActivity's use of it. SMSSDK calls beforeEvent when a request starts and afterEvent
 * with its result.
 */
package cn.smssdk;

public class EventHandler {

    public void beforeEvent(int event, Object data) {
    }

    public void afterEvent(int event, int result, Object data) {
    }
}
