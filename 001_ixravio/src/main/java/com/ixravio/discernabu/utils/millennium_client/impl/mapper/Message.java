/*
 * Reads the STATUS_DATA section of a reply map through MapReader navigation. isFailed compares its
 * STATUS value with "F". getVerboseStatusString turns each SUBEVENTSTATUS entry into four labelled
 * lines. The no-argument constructor starts from an empty map.
 */
package com.ixravio.discernabu.utils.millennium_client.impl.mapper;

import com.ixravio.discernabu.utils.millennium_client.ifaces.mapper.IMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Message extends MapReader implements IMessage {

	public Message(Map<String, Object> map) {
		super(map);
	}

	public Message() {
		super(new HashMap<String, Object>());
	}

	@Override
	public String getVerboseStatusString() throws Exception {
		// The SUBEVENTSTATUS value must be an ArrayList of maps, or the cast throws.
		ArrayList<Map<String, Object>> subeventstatuses = (ArrayList<Map<String, Object>>) get("STATUS_DATA").val("SUBEVENTSTATUS");
		String status = "";
		for (Map<String, Object> subeventstatus : subeventstatuses) {
			// A line break separates each entry from the next one.
			if (!status.isEmpty()) {
				status += "\r\n";
			}
			status += "Operation name: ";
			status += subeventstatus.get("OPERATIONNAME") + "\r\n";

			status += "Operation status: ";
			status += subeventstatus.get("OPERATIONSTATUS") + "\r\n";

			status += "Target object name: ";
			status += subeventstatus.get("TARGETOBJECTNAME") + "\r\n";

			status += "Target object value: ";
			// The last line of an entry has no break after it, so two entries give eight lines
			// with no trailing line break.
			status += subeventstatus.get("TARGETOBJECTVALUE");
		}
		return status;
	}

	@Override
	public Map<String, Object> getContents() {
		return getMap();
	}

	@Override
	public boolean isFailed() throws Exception {
		// Any status other than exactly "F" counts as not failed.
		String val = (String) get("STATUS_DATA").val("STATUS");
		if (val.equals("F")) {
			return true;
		}
		else {
			return false;
		}

	}

}
