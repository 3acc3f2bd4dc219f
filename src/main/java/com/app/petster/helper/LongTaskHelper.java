/*
 * Fetches spinner lookup lists: states, countries, brands, pet types and the breeds of one type.
 * Each public getter passes an endpoint path to GetList. GetList appends the caller's
 * PublicKey/Timestamp/Hash triple, performs the GET and turns the reply's Content array into
 * ID/Name rows. GetSpinnerPosition maps a stored ID back to an index in such a list.
 */
package com.app.petster.helper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.ServiceHandler;

/**
 * Blocking list requests for the spinners, called from doInBackground. Every list comes back
 * as rows keyed "ID" and "Name"; a failed request gives an empty list, never null.
 */
public class LongTaskHelper {

	public ArrayList<HashMap<String, String>> GetState(String publicKey, String timeStamp, String hash) {
		return GetList("state?", publicKey, timeStamp, hash);
	}

	public ArrayList<HashMap<String, String>> GetCountry(String publicKey, String timeStamp, String hash) {
		return GetList("country?", publicKey, timeStamp, hash);
	}

	public ArrayList<HashMap<String, String>> GetBrandsCarried(String publicKey, String timeStamp, String hash, Object unused) {
		return GetList("memberpage/brand?", publicKey, timeStamp, hash);
	}

	public ArrayList<HashMap<String, String>> GetPetTypeTask(String publicKey, String timeStamp, String hash, Object unused) {
		return GetList("pettype?", publicKey, timeStamp, hash);
	}

	public ArrayList<HashMap<String, String>> GetPetBreed(String publicKey, String timeStamp, String hash, String typeID) {
		// The path ends with "&" so GetList can append PublicKey directly, and typeID goes in as
		// given; for example typeID 3 gives petbreed?TypeID=3&PublicKey=….
		return GetList("petbreed?TypeID=" + typeID + "&", publicKey, timeStamp, hash);
	}

	/** Position of the row whose "ID" is id, or 0 when none matches. */
	public int GetSpinnerPosition(ArrayList<HashMap<String, String>> rows, String id) {
		for (int i = 0; i < rows.size(); i++) {
			// Every GetList row has an "ID" key. A null id never matches, so it yields position 0,
			// the same result as an unknown id or a match on the first row.
			if (rows.get(i).get("ID").equals(id)) {
				return i;
			}
		}
		return 0;
	}

	private ArrayList<HashMap<String, String>> GetList(String path, String publicKey, String timeStamp, String hash) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// Every path ends in "?" or "&", so the auth triple always attaches as query parameters.
		String url = new DomainName().getDomainName() + path + "PublicKey=" + publicKey
				+ "&Timestamp=" + timeStamp + "&Hash=" + hash;
		String[] reply = new ServiceHandler().makeServiceCallArray(url, ServiceHandler.GET, null);
		// reply[1] holds the status code as text and reply[0] the body; any status other than 200
		// leaves the list empty.
		if (Integer.parseInt(reply[1]) == 200) {
			try {
				JSONArray content = new JSONObject(reply[0]).getJSONArray("Content");
				for (int i = 0; i < content.length(); i++) {
					JSONObject c = content.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ID", c.getString("ID"));
					map.put("Name", c.getString("Name"));
					rows.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// If any item lacks ID or Name, the rows already parsed are discarded, so a list
				// comes back either complete or empty.
				rows.clear();
			}
		}
		return rows;
	}
}
