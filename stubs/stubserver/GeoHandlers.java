/*
 * The replacement server's cell lookup (a stand-in, see StubServer): CellLocator posts the phone's
 * cell to http://<host>/maps/api/geocode/json; the answer is that cell's location from the "cells"
 * part of the data, or the status ZERO_RESULTS for a cell it does not know.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

final class GeoHandlers {

	static byte[] geocode(StubServer srv, InputStream body) throws IOException, JSONException {
		JSONObject req = new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
		JSONObject tower = req.getJSONArray("cell_towers").getJSONObject(0);
		JSONArray cells = srv.data.getJSONArray("cells");
		JSONObject answer = new JSONObject().put("status", "ZERO_RESULTS");
		for (int i = 0; i < cells.length(); i++) {
			JSONObject cell = cells.getJSONObject(i);
			if (cell.getInt("mcc") == tower.getInt("mobile_country_code")
					&& cell.getInt("mnc") == tower.getInt("mobile_network_code")
					&& cell.getInt("lac") == tower.getInt("location_area_code")
					&& cell.getInt("cid") == tower.getInt("cell_id")) {
				answer = new JSONObject().put("status", "OK").put("location", new JSONObject()
						.put("latitude", cell.getDouble("latitude")).put("longitude", cell.getDouble("longitude"))
						.put("accuracy", cell.getDouble("accuracy")).put("address", cell.getString("address")));
			}
		}
		return answer.toString().getBytes(StandardCharsets.UTF_8);
	}
}
