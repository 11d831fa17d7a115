// Stand-in for the app's server (www.server.example) and the weather icons of api.k780.com:
// serves the images, uploaded files, product pages and the update package the replies point at.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import com.sun.net.httpserver.HttpExchange;

class Media {
	static final String HOST = "http://www.server.example";

	/** URL of a solid-colour PNG that {@link #handle} draws. */
	static String img(String color, int w, int h) {
		return HOST + "/img/" + color + "_" + w + "x" + h + ".png";
	}

	/** GET /img/RRGGBB_WxH.png, /avatar/UID.png, /files/NAME, /apk/NAME.apk, /item/ID */
	static void handle(HttpExchange ex, Store store) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/img/")) {
			String[] p = path.substring(5).replace(".png", "").split("[_x]");
			if (p.length == 3 && p[0].matches("[0-9a-fA-F]{6}") && p[1].matches("\\d{1,4}") && p[2].matches("\\d{1,4}")) {
				send(ex, 200, "image/png", png(p[0], Math.min(2000, Integer.parseInt(p[1])), Math.min(2000, Integer.parseInt(p[2]))));
				return;
			}
		} else if (path.startsWith("/avatar/")) {
			byte[] b;
			String color;
			synchronized (store) {
				String uid = path.substring(8).replace(".png", "");
				b = store.avatars.get(uid);
				Store.UserRec u = store.user(uid);
				color = u == null ? null : u.color;
			}
			if (b != null) {
				send(ex, 200, type(b), b);
				return;
			}
			if (color != null) {
				send(ex, 200, "image/png", png(color, 96, 96));
				return;
			}
		} else if (path.startsWith("/files/")) {
			byte[] b;
			synchronized (store) {
				b = store.files.get(path.substring(7));
			}
			if (b != null) {
				send(ex, 200, type(b), b);
				return;
			}
		} else if (path.startsWith("/apk/")) {
			String name;
			synchronized (store) {
				name = "npk-" + store.version.name + ".apk";
			}
			if (path.equals("/apk/" + name)) {
				send(ex, 200, "application/vnd.android.package-archive", apk(name));
				return;
			}
		} else if (path.startsWith("/item/")) {
			String html = null;
			synchronized (store) {
				Store.Prod p = store.product(path.substring(6));
				if (p != null) {
					html = "<html><head><meta charset=\"utf-8\"><title>" + p.content + "</title></head><body><img src=\""
							+ img(p.color, p.w, p.h) + "\"><h1>" + p.content + "</h1><p>￥" + p.price + "</p></body></html>";
				}
			}
			if (html != null) {
				send(ex, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
				return;
			}
		} else if (path.startsWith("/upload/weather/")) {
			// k780's weather icons: one colour per weather id
			String id = path.replaceAll("\\D", "");
			int n = id.length() == 0 ? 0 : Integer.parseInt(id.substring(Math.max(0, id.length() - 3)));
			send(ex, 200, "image/png", png(String.format("%06x", (0x3399ff + n * 0x1f3d5b) & 0xffffff), 48, 48));
			return;
		}
		send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Some bytes standing in for the update package: a small zip holding one text entry. */
	static byte[] apk(String name) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(b);
		z.putNextEntry(new java.util.zip.ZipEntry("assets/about.txt"));
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 2000; i++) {
			s.append(name).append(" stand-in package, line ").append(i).append('\n');
		}
		z.write(s.toString().getBytes("UTF-8"));
		z.closeEntry();
		z.close();
		return b.toByteArray();
	}

	static String type(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') {
			return "image/png";
		}
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return "image/gif";
		}
		return "application/octet-stream";
	}

	/** Width and height read from a PNG, GIF or JPEG header; null when unknown. */
	static int[] size(byte[] b) {
		try {
			String t = type(b);
			if (t.equals("image/png") && b.length > 24) {
				return new int[] { int32(b, 16), int32(b, 20) };
			}
			if (t.equals("image/gif") && b.length > 10) {
				return new int[] { (b[6] & 0xff) | (b[7] & 0xff) << 8, (b[8] & 0xff) | (b[9] & 0xff) << 8 };
			}
			if (t.equals("image/jpeg")) {
				int i = 2;
				while (i + 9 < b.length) {
					if ((b[i] & 0xff) != 0xff) {
						return null;
					}
					int m = b[i + 1] & 0xff;
					int len = (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
					if (m >= 0xc0 && m <= 0xcf && m != 0xc4 && m != 0xc8 && m != 0xcc) {
						int h = (b[i + 5] & 0xff) << 8 | (b[i + 6] & 0xff);
						int w = (b[i + 7] & 0xff) << 8 | (b[i + 8] & 0xff);
						return new int[] { w, h };
					}
					i += 2 + len;
				}
			}
		} catch (RuntimeException e) {
			// unreadable header: size unknown
		}
		return null;
	}

	private static int int32(byte[] b, int i) {
		return (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
	}

	/** A solid-colour RGB PNG. */
	static byte[] png(String color, int w, int h) throws IOException {
		int rgb = Integer.parseInt(color, 16);
		byte[] raw = new byte[(w * 3 + 1) * h];
		for (int y = 0; y < h; y++) {
			int row = y * (w * 3 + 1);
			for (int x = 0; x < w; x++) {
				raw[row + 1 + x * 3] = (byte) (rgb >> 16);
				raw[row + 2 + x * 3] = (byte) (rgb >> 8);
				raw[row + 3 + x * 3] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		writeInt(ihdr, w);
		writeInt(ihdr, h);
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] t = type.getBytes("ISO-8859-1");
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
