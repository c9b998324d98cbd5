/*
 * Calls a remote web service whose address lives under "serviceUrl" in the "catt_config"
 * preferences. getResultByObjects sends a SOAP 1.1 request and returns the response text. If that
 * call throws, refreshServerIp fetches an XML config file and stores new service URLs so that
 * later calls use them. getResultByInputStream posts raw byte arrays to the same address, with
 * "?wsdl" replaced by "/" plus the method name.
 */
package cn.solretec.healthmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.solretec.healthmanager.HealthApplication;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebserviceUtil {
	/**
	 * argNames[i] names toWebService[i], so toWebService needs at least argNames.length elements.
	 * The method returns the response's text, or null when there is no response or anything
	 * throws.
	 */
	public static String getResultByObjects(String[] argNames,
			Object[] toWebService, String methodName) {
		// The SOAPAction must match the server's contract, here the IShareService interface under
		// the tempuri namespace.
		String soap_action = "http://tempuri.org/IShareService/" + methodName;
		boolean isByte = false;
		SharedPreferences sharedPref = HealthApplication.getInstance()
				.getSharedPreferences("catt_config", Context.MODE_PRIVATE);

		// 开始调用远程方法
		try {
			// This system property is process-wide, so it also turns off keep-alive for every
			// other HttpURLConnection in the app.
			System.setProperty("http.keepAlive", "false");
			SoapObject request = new SoapObject("http://tempuri.org/",
					methodName);
			LogUtil.info(WebserviceUtil.class, "方法名:" + methodName);
			// 依次添加参数名与参数值
			for (int i = 0; i < argNames.length; i++) {
				if (toWebService[i] instanceof String) {
					request.addProperty(argNames[i], toWebService[i]);
					LogUtil.info(WebserviceUtil.class, argNames[i] + ":"
							+ toWebService[i]);
				} else if (toWebService[i] instanceof byte[]) {
					// A single byte array among the arguments is enough to keep the Token out of
					// the request.
					isByte = true;
					request.addProperty(argNames[i], toWebService[i]);
					LogUtil.info(WebserviceUtil.class, argNames[i] + ":"
							+ toWebService[i]);
				} else {
					// Arguments that are neither String nor byte[] are sent as a fastjson string;
					// for example, a map holding a=1 becomes {"a":1}.
					String jsonString = JSON.toJSONString(toWebService[i]);
					request.addProperty(argNames[i], jsonString);
					LogUtil.info(WebserviceUtil.class, argNames[i] + ":"
							+ jsonString);
				}
			}
			// 发送字节流时不添加Token参数
			if (!isByte) {
				String token = sharedPref.getString("Token", "");
				// The Token is added after all caller arguments; an empty string is sent if none
				// is stored.
				request.addProperty("Token", token);
				LogUtil.info(WebserviceUtil.class, "Token added");
			}
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// Switches ksoap2 to the encoding that .NET services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			String serviceUrl = sharedPref.getString("serviceUrl",
					"http://www.service.example/Service.svc?wsdl");
			// 12000 is the timeout in milliseconds.
			HttpTransportSE ht = new HttpTransportSE(serviceUrl, 12000);
			ht.debug = true;
			ht.call(soap_action, envelope);
			Object result = null;
			result = envelope.getResponse();
			if (result != null) {
				LogUtil.info(WebserviceUtil.class, "成功拿到结果：" + result.toString());
				return result.toString();
			}
			return null;
		} catch (Exception e) {
			LogUtil.info(WebserviceUtil.class, "出现异常：" + e.toString());
			// The refresh runs synchronously before null is returned, so a failed call also waits
			// on the config download.
			refreshServerIp(sharedPref);
			return null;
		}
	}

	/**
	 * 请求服务器上的FileConfig.xml配置文件更新url 实现客户端的url统一管理
	 */
	public static void refreshServerIp(SharedPreferences sharedPref) {
		InputStream inputStream = null;
		HttpURLConnection urlConn = null;
		try {
			URL url = new URL(sharedPref.getString("config_url", "http://www.service.example:8081/FileConfig.xml"));
			urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setConnectTimeout(5 * 1000);
			inputStream = urlConn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (inputStream != null) {
			HashMap<String, String> mapInfo = null;
			try {
				mapInfo = CommonUtil.parseXml(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mapInfo != null) {
				String Status = mapInfo.get("Status");
				// Status值为0表示正常，其他值表示异常
				if ("0".equals(Status)) {
					SharedPreferences.Editor editor = sharedPref.edit();
					// A key missing from the XML puts null, and SharedPreferences treats that as
					// removing the key, so later getString calls fall back to their defaults.
					editor.putString("serviceUrl", mapInfo.get("ServiceUrl"));
					editor.putString("ftp_url", mapInfo.get("ftp_url"));
					editor.putString("help_center_child_url", mapInfo.get("help_center_child_url"));
					editor.putString("help_center_parent_url", mapInfo.get("help_center_parent_url"));
					editor.putString("products_info_url", mapInfo.get("products_info_url"));
					editor.commit();
				}
			}
		}
		// Runs whether or not the fetch or the parse succeeded.
		if (urlConn != null) {
			urlConn.disconnect();
		}
	}

	/**
	 * 以字节流的方式发送到服务器，第一次请求成功后即返回结果
	 * 
	 * @param argNames
	 *            参数名数组
	 * @param toWebService
	 *            字节流数组 （参数名数组与Properties对应的数组存在 例如：argNames[0] 存在
	 *            toWebService[0]对应的Property内）
	 * @param methodName
	 *            soapAction里面的方法名
	 * @return 1表示状态码为200 -1表示其他状态码 0表示没有参数或所有请求都出现异常
	 */
	public static String getResultByInputStream(String[] argNames,
			Object[] toWebService, String methodName) {
		// The service address without its "?wsdl", followed by the method name.
		String serviceUrl = HealthApplication.getInstance()
				.getSharedPreferences("catt_config", Context.MODE_PRIVATE)
				.getString("serviceUrl", "http://www.service.example/Service.svc?wsdl");
		// 开始调用远程方法
		for (int i = 0; i < argNames.length; i++) {
			// Every element must be a byte[]; this cast runs outside the try block.
			byte[] logByte = (byte[]) toWebService[i];
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15 * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 15 * 1000);
			HttpConnectionParams.setTcpNoDelay(httpParameters, true);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost(serviceUrl.replace("?wsdl", "/") + methodName);
			InputStream stream = new ByteArrayInputStream(logByte);
			// A length of -1 marks the size as unknown, which goes with the chunked transfer set
			// below.
			InputStreamEntity reqEntity = new InputStreamEntity(stream, -1);
			reqEntity.setContentType("binary/octet-stream");
			reqEntity.setChunked(true); // Send in multiple parts if needed
			httpPost.setEntity(reqEntity);
			try {
				HttpResponse response = httpClient.execute(httpPost);
				int statusCode = response.getStatusLine().getStatusCode();
				LogUtil.info(WebserviceUtil.class,
						"statusCode:"
								+ response.getStatusLine().getStatusCode());
				// The first request that gets any HTTP response ends the loop; only exceptions
				// move on to the next argument.
				if (statusCode == 200) {
					return "1";
				} else {
					return "-1";
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on every iteration, including after the early returns above.
				httpClient.getConnectionManager().shutdown();
			}
		}
		// Reached when argNames is empty or every request threw.
		return "0";
	}
}
