package cn.norbedor.npk.entity.json;

/**
 * Answer to the version check: whether a newer version exists and where to get it.
 */
public class VersionResponse extends Response {

	private Version data;

	public Version getData() {
		return data;
	}

	public static class Version {

		private boolean hasnew;
		private String url;

		public boolean isHasnew() {
			return hasnew;
		}

		public String getUrl() {
			return url;
		}

	}

}
