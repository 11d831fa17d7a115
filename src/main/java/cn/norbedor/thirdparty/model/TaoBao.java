/*
 * Outer layer of the buyer reply; TaoBaoApi.convert2User reads user_buyer_get_response, then its
 * user, null-checking each.
 */
package cn.norbedor.thirdparty.model;

public class TaoBao extends BaseResponse {

    private TaoBaoResponse user_buyer_get_response;

	public TaoBaoResponse getUser_buyer_get_response() {
		return user_buyer_get_response;
	}

	public void setUser_buyer_get_response(
			TaoBaoResponse user_buyer_get_response) {
		this.user_buyer_get_response = user_buyer_get_response;
	}
    
}
