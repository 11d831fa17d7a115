/*
 * Db keeps share_id and uid as plain text and product as Gson JSON, read back into a Product. uid
 * can be set here but has no getter.
 */
package cn.norbedor.npk.entity;

/**
 * A product the user (uid) liked, stored by Db.
 */
public class EnjoyData {

	private String share_id;
	private String uid;
	private Product product;

	public String getShare_id() {
		return share_id;
	}

	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

}
