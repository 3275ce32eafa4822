// Stand-in for the publisher's servers: the catalogue they serve (read from stubs/server/catalogue.json),
// the SQL the sync API sends for it, and the placeholder files (covers, PDFs, media, quote images) they hold.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class Catalogue {

	// Columns that hold the user's own state: an UPDATE from the server leaves them alone.
	static final List<String> USER_COLUMNS = Arrays.asList("IsPurchased", "IsDownloaded");

	final JsonObject data;
	final File root;

	Catalogue(File catalogueFile, File root) throws IOException {
		try (FileReader reader = new FileReader(catalogueFile, StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		this.root = root;
	}

	JsonArray list(String name) {
		return data.getAsJsonArray(name);
	}

	static String str(JsonObject row, String key) {
		JsonElement e = row.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static boolean newer(JsonObject row, String since) {
		return since == null || since.isEmpty() || str(row, "_updated").compareTo(since) > 0;
	}

	// One SQL statement for a catalogue row: keys beginning with '_' are the server's own, not columns.
	static String sql(String table, String key, JsonObject row, boolean update) {
		StringBuilder names = new StringBuilder(), values = new StringBuilder(), sets = new StringBuilder();
		for (Map.Entry<String, JsonElement> e : row.entrySet()) {
			if (e.getKey().startsWith("_")) {
				continue;
			}
			String value = e.getValue().isJsonNull() ? "NULL" : e.getValue().getAsJsonPrimitive().isNumber()
					? e.getValue().getAsString() : "'" + e.getValue().getAsString().replace("'", "''") + "'";
			names.append(names.length() > 0 ? ", " : "").append(e.getKey());
			values.append(values.length() > 0 ? ", " : "").append(value);
			if (!e.getKey().equals(key) && !USER_COLUMNS.contains(e.getKey())) {
				sets.append(sets.length() > 0 ? ", " : "").append(e.getKey()).append(" = ").append(value);
			}
		}
		if (update) {
			return "UPDATE " + table + " SET " + sets + " WHERE " + key + " = '" + str(row, key).replace("'", "''") + "'";
		}
		return "INSERT INTO " + table + " (" + names + ") VALUES (" + values + ")";
	}

	JsonObject categories(String since) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list("categories")) {
			JsonObject row = e.getAsJsonObject();
			if (newer(row, since)) {
				JsonObject c = new JsonObject();
				c.addProperty("cid", str(row, "CategoryID"));
				c.addProperty("update_query", sql("CategoryMaster", "CategoryID", row, true));
				c.addProperty("insert_query", sql("CategoryMaster", "CategoryID", row, false));
				out.add(c);
			}
		}
		JsonObject result = new JsonObject();
		result.add("categories", out);
		return result;
	}

	// A book is sent when it or one of its media changed after since; then with all its media and related items.
	JsonObject books(String since) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list("books")) {
			JsonObject row = e.getAsJsonObject();
			String bid = str(row, "BookID");
			JsonArray mList = new JsonArray();
			boolean changed = newer(row, since);
			for (JsonElement m : list("medias")) {
				JsonObject media = m.getAsJsonObject();
				if (bid.equals(str(media, "BookID"))) {
					changed |= newer(media, since);
					int n = mList.size() + 1;
					JsonObject item = new JsonObject();
					item.addProperty("id" + n, str(media, "MediaID"));
					item.addProperty("update_query" + n, sql("MediaMaster", "MediaID", media, true));
					item.addProperty("insert_query" + n, sql("MediaMaster", "MediaID", media, false));
					mList.add(item);
				}
			}
			if (!changed) {
				continue;
			}
			JsonArray rbList = new JsonArray();
			for (JsonElement r : row.getAsJsonArray("_related")) {
				JsonObject related = new JsonObject();
				related.addProperty("BookID", bid);
				related.addProperty("RBookID", r.getAsString());
				JsonObject item = new JsonObject();
				item.addProperty("query" + (rbList.size() + 1), sql("RelatedBooksMaster", "BookID", related, false));
				rbList.add(item);
			}
			JsonObject book = new JsonObject();
			book.addProperty("bid", bid);
			book.addProperty("cid", str(row, "CategoryID"));
			book.addProperty("update_query", sql("BookMaster", "BookID", row, true));
			book.addProperty("insert_query", sql("BookMaster", "BookID", row, false));
			book.addProperty("img_back_url", str(row, "BackImageUrl"));
			book.addProperty("pdf_url", "B".equals(str(row, "Type")) ? "pdfs/" + bid + ".pdf" : "");
			JsonObject medias = new JsonObject();
			medias.addProperty("m_count", mList.size());
			medias.add("m_list", mList);
			book.add("medias", medias);
			JsonObject relatedBooks = new JsonObject();
			relatedBooks.addProperty("rb_count", rbList.size());
			relatedBooks.add("rb_List", rbList);
			book.add("related_books", relatedBooks);
			out.add(book);
		}
		JsonObject result = new JsonObject();
		result.add("books", out);
		return result;
	}

	// The custom copy kept for an email address and a book or media id, or null.
	JsonObject customCopy(String email, String id) {
		for (JsonElement e : list("custom")) {
			JsonObject row = e.getAsJsonObject();
			if (str(row, "email").equalsIgnoreCase(email) && str(row, "id").equals(id)) {
				return row;
			}
		}
		return null;
	}

	// "yyyy-MM-dd:<count>": the date of the newest quote image and how many there are.
	String quoteUpdate() {
		File[] files = new File(root, "production/quote_images").listFiles();
		long newest = 0;
		for (File f : files) {
			newest = Math.max(newest, f.lastModified());
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(newest)) + ":" + files.length;
	}

	// Writes the files the servers hand out under root (the FTP home; HTTP serves root/production).
	void writeFiles() throws Exception {
		System.setProperty("java.awt.headless", "true");
		for (JsonElement e : list("books")) {
			JsonObject row = e.getAsJsonObject();
			String bid = str(row, "BookID"), title = str(row, "BookTitle");
			for (String image : new String[]{str(row, "ImageUrl"), str(row, "BackImageUrl")}) {
				if (!image.isEmpty()) {
					image(new File(root, "production/images/" + image.substring(image.lastIndexOf('/') + 1)), title, 240, 320);
				}
			}
			if ("B".equals(str(row, "Type"))) {
				pdf(new File(root, "production/pdfs/" + bid + ".pdf"), title);
			}
			String ext = "A".equals(str(row, "Type")) ? ".mp3" : "V".equals(str(row, "Type")) ? ".mp4" : ".pdf";
			for (JsonElement m : list("medias")) {
				JsonObject media = m.getAsJsonObject();
				if (bid.equals(str(media, "BookID"))) {
					File f = new File(root, "production/medias/" + str(media, "MediaID") + ext);
					if (ext.equals(".pdf")) {
						pdf(f, str(media, "MediaName"));
					} else {
						wav(f);
					}
				}
			}
		}
		long quoteTime = new SimpleDateFormat("yyyy-MM-dd").parse(data.get("quoteDate").getAsString()).getTime();
		for (int i = 1; i <= 3; i++) {
			File f = new File(root, "production/quote_images/" + i + ".jpg");
			image(f, "Quote " + i, 480, 320);
			f.setLastModified(quoteTime);
		}
		for (JsonElement e : list("custom")) {
			JsonObject row = e.getAsJsonObject();
			pdf(new File(root, "userbooks/" + str(row, "path")), "Custom copy of " + str(row, "id"));
		}
	}

	// A cover or quote image: a solid colour with the title; JPEG or PNG after the file name.
	static void image(File f, String text, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((text.hashCode() & 0xff) / 255f, 0.5f, 0.7f));
		g.fillRect(0, 0, w, h);
		try {
			g.setColor(Color.WHITE);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
			String rest = text;
			for (int y = h / 3; !rest.isEmpty(); y += 20) {
				int cut = rest.length() <= 22 ? rest.length() : rest.lastIndexOf(' ', 22) > 0 ? rest.lastIndexOf(' ', 22) : 22;
				g.drawString(rest.substring(0, cut), 12, y);
				rest = rest.substring(cut).trim();
			}
		} catch (Throwable noFonts) {
			// a machine without fonts still gets the plain colour
		}
		g.dispose();
		f.getParentFile().mkdirs();
		ImageIO.write(img, f.getName().endsWith(".png") ? "png" : "jpg", f);
	}

	// A minimal valid one-page PDF showing the title.
	static void pdf(File f, String title) throws IOException {
		String text = title.replaceAll("[^ -~]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
		String stream = "BT /F1 14 Tf 20 100 Td (" + text + ") Tj ET";
		String[] objects = {
				"<</Type/Catalog/Pages 2 0 R>>",
				"<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 400 200]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
				"<</Length " + stream.length() + ">>\nstream\n" + stream + "\nendstream",
				"<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), pdf.toString().getBytes(StandardCharsets.US_ASCII));
	}

	// A tenth of a second of silence as a WAV file. It stands for the .mp3 and .mp4 media: the app only
	// stores them and hands them to the (shadowed) media player, so valid-enough content is all they need.
	static void wav(File f) throws IOException {
		int n = 800;
		byte[] b = new byte[44 + n];
		String[] tags = {"RIFF", "WAVE", "fmt ", "data"};
		int[] at = {0, 8, 12, 36};
		for (int i = 0; i < 4; i++) {
			System.arraycopy(tags[i].getBytes(StandardCharsets.US_ASCII), 0, b, at[i], 4);
		}
		int[][] ints = {{4, 36 + n, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, 8000, 4}, {28, 8000, 4}, {32, 1, 2}, {34, 8, 2}, {40, n, 4}};
		for (int[] v : ints) {
			for (int k = 0; k < v[2]; k++) {
				b[v[0] + k] = (byte) (v[1] >> (8 * k));
			}
		}
		Arrays.fill(b, 44, b.length, (byte) 128);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), b);
	}
}
