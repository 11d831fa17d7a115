package cn.norbedor.npk.entity;

import java.util.Map;

/**
 * The request sent as JSON (then Base64) in the form field t: service code, app version and parameters.
 */
public class Params {

	private String svc;
	private String version;
	private Map<String, String> para;

	public void setSvc(String svc) {
		this.svc = svc;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setPara(Map<String, String> para) {
		this.para = para;
	}

}
