/*
 * A Serializable holder for a single text string with accessors.
 */
package cn.norbedor.npk.entity;

import java.io.Serializable;

public class MingTianCelan implements Serializable{
	
	public String textCela;

	public String getTextCela() {
		return textCela;
	}

	public void setTextCela(String textCela) {
		this.textCela = textCela;
	}

}
