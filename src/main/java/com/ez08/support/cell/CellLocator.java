/*
 * Turns the phone's current serving cell into a Location by asking a remote geolocation endpoint.
 * locate() reads the network type from TelephonyManager, fills CellTower records for GSM-style or
 * CDMA networks, and hands the list to queryLocation(). queryLocation() posts the first tower as
 * JSON to NetworkState.host and builds a network-provider Location from the reply. Null comes back
 * when no cell is found, when the network type is not handled, or when the request or its parsing
 * fails. The call blocks while the HTTP exchange runs.
 */
package com.ez08.support.cell;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.ez08.support.EzApp;
import com.ez08.support.data2.NetworkState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CellLocator {
    /**
     * Static and replaced on every locate() call, so each call works with a freshly fetched
     * TelephonyManager.
     */
    private static TelephonyManager telephonyManager = null;

    /**
     * 手机状态监听类
     */
    private static PhoneStateListener phoneStateListener = null; // 手机状态监听类

    /**
     * Collects cell data on the calling thread and returns the looked-up Location, or null.
     * Network types other than the listed GSM and CDMA ones leave the list empty, which
     * queryLocation() turns into null.
     */
    public static Location locate() {

        telephonyManager = (TelephonyManager) EzApp.appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener();

        // LISTEN_NONE registers for no events, so this listener receives no callbacks from this
        // call.
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_NONE);
        ArrayList<CellTower> cellTowers = new ArrayList<CellTower>();
        int i = telephonyManager.getNetworkType();// 判断网络类型以决定如何抓取CellID
        // HSDPA, GPRS, EDGE and UNKNOWN are all read as GSM cells; the cast below depends on the
        // device returning a GsmCellLocation for them.
        if ((i == TelephonyManager.NETWORK_TYPE_HSDPA)
                || (i == TelephonyManager.NETWORK_TYPE_GPRS)
                || (i == TelephonyManager.NETWORK_TYPE_EDGE)
                || (i == TelephonyManager.NETWORK_TYPE_UNKNOWN)) {

            GsmCellLocation gsmCellLocation = (GsmCellLocation) telephonyManager
                    .getCellLocation();
            // With no serving cell the method returns at once and no network request is made.
            if (gsmCellLocation == null) {
                return null;
            } else {
                // 初始化
                CellTower cellTower = new CellTower();

                int cellId = gsmCellLocation.getCid();
                int lac = gsmCellLocation.getLac();

                // The operator string is split by position and needs at least five characters: the
                // first three give the country code, the next two the network code, e.g. "12345"
                // gives 123 and 45.
                String mcc = telephonyManager.getNetworkOperator().substring(0,
                        3);
                String mnc = telephonyManager.getNetworkOperator().substring(3,
                        5);
                cellTower.cellId = cellId;
                cellTower.mobileCountryCode = Integer.valueOf(mcc);
                cellTower.mobileNetworkCode = Integer.valueOf(mnc);
                cellTower.locationAreaCode = lac;
                cellTower.radioType = "gsm";
                cellTowers.add(cellTower);

                // Neighbours reuse the serving cell's country, network and area codes and get no
                // radioType. They are added to the list, but queryLocation() reads only element 0,
                // so they are not sent.
                List<NeighboringCellInfo> neighboringCellInfos = telephonyManager
                        .getNeighboringCellInfo();
                int size = neighboringCellInfos.size();
                for (int j = 0; j < size; j++) {
                    CellTower neighborCellTower = new CellTower();
                    NeighboringCellInfo neighborCellInfo = neighboringCellInfos
                            .get(j);
                    neighborCellTower.cellId = neighborCellInfo.getCid();
                    neighborCellTower.mobileCountryCode = Integer.valueOf(mcc);
                    neighborCellTower.mobileNetworkCode = Integer.valueOf(mnc);
                    neighborCellTower.locationAreaCode = lac;
                    cellTowers.add(neighborCellTower);

                }
            }
        } else if ((i == TelephonyManager.NETWORK_TYPE_CDMA)
                || (i == TelephonyManager.NETWORK_TYPE_1xRTT)
                || (i == TelephonyManager.NETWORK_TYPE_EVDO_A)) {
            // A null CDMA location sets the list to null, which queryLocation() answers with null.
            if (((CdmaCellLocation) telephonyManager.getCellLocation()) == null) {
                cellTowers = null;
            } else {
                CdmaCellLocation cellLocation = (CdmaCellLocation) telephonyManager
                        .getCellLocation();
                if (cellLocation == null) {
                    cellTowers = null;
                } else {
                    int systemId = cellLocation.getSystemId();
                    int networkId = cellLocation.getNetworkId();
                    int baseStationId = cellLocation.getBaseStationId();

                    CellTower cellTower = new CellTower();

                    // CDMA ids are mapped onto the GSM-style fields: base station id as cell id,
                    // network id as area code, system id as network code; only the country code
                    // comes from the operator string.
                    cellTower.cellId = baseStationId;
                    cellTower.locationAreaCode = networkId;
                    cellTower.mobileNetworkCode = systemId;
                    cellTower.mobileCountryCode = Integer.valueOf(telephonyManager.getNetworkOperator().substring(0, 3));
                    cellTower.radioType = "cdma";
                    cellTowers.add(cellTower);
                }
            }

        }

        return queryLocation(cellTowers);

    }

    /**
     * Builds one JSON request from cellTowers.get(0), posts it, and reads latitude, longitude and
     * accuracy from the reply's "location" object. Returns null for a null or empty list, on
     * JSONException, and on encoding, protocol or I/O errors, which are only printed and leave
     * location null.
     */
    private static Location queryLocation(ArrayList<CellTower> cellTowers) {
        Location location = null;
        if (cellTowers!=null && cellTowers.size()!=0){
            DefaultHttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("http://" + NetworkState.host + "/maps/api/geocode/json");

            JSONObject request = new JSONObject();
            try {
                request.put("version", "1.1.0");
                request.put("host", "maps.google.com");

                // Home codes and radio type come from the first tower, which in both branches of
                // locate() is the serving cell and carries a radioType.
                request.put("home_mobile_country_code", cellTowers.get(0).mobileCountryCode);
                request.put("home_mobile_network_code", cellTowers.get(0).mobileNetworkCode);
                request.put("radio_type", cellTowers.get(0).radioType);
                JSONArray array = new JSONArray();
                JSONObject obj = new JSONObject();
                obj.put("cell_id", cellTowers.get(0).cellId);
                obj.put("location_area_code", cellTowers.get(0).locationAreaCode);
                obj.put("mobile_country_code", cellTowers.get(0).mobileCountryCode);
                obj.put("mobile_network_code", cellTowers.get(0).mobileNetworkCode);

                array.put(obj);

                request.put("cell_towers", array);

                StringEntity stringEntity = new StringEntity(request.toString());

                Log.e("Location send", request.toString());
                httpPost.setEntity(stringEntity);

                HttpEntity entity = client.execute(httpPost).getEntity();

                BufferedReader buffReader = new BufferedReader(new InputStreamReader(entity.getContent()));

                StringBuffer strBuff = new StringBuffer();

                // Reads the body line by line into one string with the line breaks dropped, so the
                // whole reply is parsed as a single JSON object.
                String result = buffReader.readLine();
                while (result != null) {
                    Log.i("EzCellLocation", result);
                    strBuff.append(result);
                    result = buffReader.readLine();
                }
                JSONObject json = new JSONObject(strBuff.toString());
                Log.d("-", strBuff.toString());

                JSONObject jsonObject = (JSONObject) json.get("location");

                location = new Location(LocationManager.NETWORK_PROVIDER);
                // Latitude and longitude are cast to Double, so the reply must hold them as
                // decimal numbers; accuracy goes through toString(), so integer or decimal values
                // both parse.
                location.setLatitude((Double) jsonObject.get("latitude"));
                location.setLongitude((Double) jsonObject.get("longitude"));
                location.setAccuracy(Float.parseFloat(jsonObject.get("accuracy").toString()));
                // The timestamp is the local clock at parse time, not a time taken from the reply.
                location.setTime(System.currentTimeMillis());
                return location;

            } catch (JSONException e) {
                // JSON errors return null directly; the other catches fall through to the log
                // below and return the still-null location.
                e.printStackTrace();
                return null;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("-", "null 1");
        }
        return location;
    }
}
