/*
 * Inner layer holding the TaoBaoUser; it also inherits TaoBao's field.
 */
package cn.norbedor.thirdparty.model;

public class TaoBaoResponse extends TaoBao {

	private TaoBaoUser user;

	public TaoBaoUser getUser() {
		return user;
	}

	public void setUser(TaoBaoUser user) {
		this.user = user;
	}

}
