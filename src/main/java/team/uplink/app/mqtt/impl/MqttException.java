package team.uplink.app.mqtt.impl;

/**
 * Wraps Paho's exception and keeps its reason code.
 */
public class MqttException extends Exception {

    private final int mReasonCode;

    public MqttException(org.eclipse.paho.client.mqttv3.MqttException cause) {
        super(cause);
        // The reason code is copied out so callers can compare it without unwrapping the cause.
        mReasonCode = cause.getReasonCode();
    }

    /**
     * One of Paho's MqttException.REASON_CODE_* values.
     */
    public int getReasonCode() {
        return mReasonCode;
    }
}
