/*
 * Holds a login result string and a session id. The no-argument constructor starts both as empty
 * strings, and s_id, though declared further down, is an ordinary field like result.
 */
package com.telvadex.app.ecosnapp.model;

public class SessionInfo {
	private String result;

	public SessionInfo() {
		result = "";
		this.s_id = "";
	}
	
	public SessionInfo(String result, String sessionId) {
		this.result = result;
		this.s_id = sessionId;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	private String s_id;

	public String getSessionId() {
		return s_id;
	}

	public void setSessionId(String sessionId) {
		this.s_id = sessionId;
	}

	@Override
	public String toString() {
		return "SessionInfo [result=" + result + ", s_id=" + s_id + "]";
	}
	
	
}
