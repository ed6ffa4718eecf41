package com.selmerix.tiptop.bean;

/**
 * Plain holder for one step of a waybill trace: AcceptTime and AcceptStation as the server
 * sends them.
 */
public class LogisticsMessage {

    private String acceptTime;
    private String acceptStation;

    public LogisticsMessage() {
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    public String getAcceptStation() {
        return acceptStation;
    }

    public void setAcceptStation(String acceptStation) {
        this.acceptStation = acceptStation;
    }

    @Override
    public String toString() {
        return "LogisticsMessage{" +
                "acceptTime='" + acceptTime + '\'' +
                ", acceptStation='" + acceptStation + '\'' +
                '}';
    }
}
