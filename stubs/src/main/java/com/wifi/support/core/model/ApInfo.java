package com.wifi.support.core.model;

import java.io.Serializable;

/**
 * Stand-in for the outside support library's key record: one candidate key of an access point and
 * the kind it came from (0 is a key the user typed). Equal when both parts are equal.
 */
public class ApInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int type;
	private final String pwd;

	public ApInfo(int type, String pwd) {
		this.type = type;
		this.pwd = pwd;
	}

	public int getType() {
		return type;
	}

	public String getPwd() {
		return pwd;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ApInfo)) {
			return false;
		}
		ApInfo other = (ApInfo) o;
		return type == other.type && (pwd == null ? other.pwd == null : pwd.equals(other.pwd));
	}

	@Override
	public int hashCode() {
		return 31 * type + (pwd == null ? 0 : pwd.hashCode());
	}
}
