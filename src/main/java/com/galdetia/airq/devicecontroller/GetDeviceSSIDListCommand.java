/*
 * Fetches the Wi-Fi networks the device sees. In mock mode begin answers at once with two fixed
 * entries. Otherwise GetDeviceSSIDListTask sends SLQ, and the SLP reply is parsed here into
 * entries with Ch, SSID, BSSID, Security and Indicator.
 */
package com.galdetia.airq.devicecontroller;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDeviceSSIDListCommand extends BaseCommand {

	/**
	 * Retries left for SLP replies that contain "error". begin resets it to 0 and the task sets it
	 * to 3 after connecting, so at most three more SLQ requests go out.
	 */
	int retryCount = 0;

	public GetDeviceSSIDListCommand() {
		this.commandName = "GetDeviceSSIDList";
	}

	private Boolean startSsidQuery() {
		if (AppConfig.mockData) {
			JSONObject data = new JSONObject();
			try {
				JSONArray devices = new JSONArray();

				JSONObject obj = new JSONObject();
				obj.put("Ch", "10");
				obj.put("SSID", "TestAP001");
				obj.put("BSSID", "0:27:19:33:4B:F6");
				obj.put("Security", "WPAPSKWPA2PSK/AES");
				obj.put("Indicator", "100");

				devices.put(obj);

				JSONObject obj3 = new JSONObject();
				obj3.put("Ch", "1");
				obj3.put("SSID", "TestAP-1F");
				obj3.put("BSSID", "0:F:E2:81:25:D8");
				obj3.put("Security", "WEP");
				obj3.put("Indicator", "48");

				devices.put(obj3);

				data.put("SerialNumber", "123456");
				data.put("DeviceType", "A01");
				data.put("DeviceSSIDList", devices);
				this.sendSuccess(data);
			} catch (Exception ex) {
				return true;
			}
		} else {
			Thread thread = new Thread(new GetDeviceSSIDListTask(this));
			thread.start();
		}
		return true;
	}

	@Override
	public Boolean begin(CommandRequest request) {
		if (super.begin(request)) {
			retryCount = 0;
			return startSsidQuery();
		} else {
			return false;
		}
	}

	@Override
	public void onCommandReturn(String result) {
		if (result.startsWith("SLP")) {
			// With no retries left, an error reply goes on to the parser below.
			if (result.contains("error") && retryCount > 0) {
				request.dispatcher.getSocketSession().sendCommand("SLQ");
				retryCount--;
			} else {
				JSONObject data = new JSONObject();
				try {
					JSONArray devices = new JSONArray();

					// Records end in "\n\r" and are read from index 4 on. The first record is
					// skipped, and so is any record of 20 characters or fewer. Text after the last
					// separator is never read.
					if (result.length() > 4) {
						int startPos = 4;
						int endPos;
						while (true) {
							endPos = result.indexOf("\n\r", startPos);

							if (endPos == -1) {
								break;
							}

							if (startPos != 4 && endPos - startPos > 20) {
								String item = result.substring(startPos, endPos);
								String[] array = item.split(",");

								// For example, "11,HomeAP,0:0:0:0:0:1,WPA2PSK,70" splits into five
								// fields and becomes one entry. Rows whose first field is Ch are
								// dropped.
								if (array.length >= 5 && !array[0].equalsIgnoreCase("Ch")) {
									JSONObject obj = new JSONObject();
									obj.put("Ch", array[0]);
									obj.put("SSID", array[1]);
									obj.put("BSSID", array[2]);
									obj.put("Security", array[3]);

									// split drops trailing empty fields, so an empty fifth field
									// always has a sixth after it, and the sixth then supplies the
									// indicator.
									if (!array[4].equals("")) {
										obj.put("Indicator", array[4]);
									} else {
										obj.put("Indicator", array[5]);
									}
									devices.put(obj);
								}
							}

							startPos = endPos + 2;
						}
					}

					// isNull(0) is true for an empty array, so a reply with no usable rows is sent
					// as Fail code 0003 instead of an empty list.
					if (devices.isNull(0)) {
						this.sendError(null);
						return;
					}
					data.put("DeviceSSIDList", devices);
					this.sendSuccess(data);
				} catch (Exception ex) {
					this.sendFailure();
				}

			}

		} else {
			this.sendFailure();
		}
	}

	@Override
	protected void sendError(JSONObject data) {
		if (data == null) {
			data = new JSONObject();
			try {
				data.put("Fail", "0003");
			} catch (Exception ex) {
			}
		}
		super.sendError(data);
	}

	@Override
	public void onFinish() {
		this.sendError(null);
	}

	@Override
	protected void sendSuccess(JSONObject data) {
		super.sendSuccess(data);
	}

}
