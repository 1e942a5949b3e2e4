package com.ixriza.ctk.model;

/**
 * One SLB address of a report host: the domain and one IP that serves it. Read by Gson from the
 * ip_list of run.sip/list and kept, encrypted, in the address table.
 */
public class AddressModel {

    private String domain;
    private String ip;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    public String toString() {
        return "AddressModel{domain=" + domain + ", ip=" + ip + "}";
    }
}
