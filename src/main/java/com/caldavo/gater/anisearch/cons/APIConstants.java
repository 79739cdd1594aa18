package com.caldavo.gater.anisearch.cons;

import java.io.InputStream;
import java.util.Properties;

/**
 * API 서버 주소와 경로. 서버 주소는 설정(api.properties, 또는 같은 이름의 시스템 속성)에서 읽는다.
 */
public class APIConstants {

	public static final String APP_PACKAGE_NAME = "com.caldavo.gater.anisearch";

	/** api.properties, read once for both server settings below. */
	private static final Properties SETTINGS = loadSettings();

	/** 로그인 응답의 hostName 이 비어 있지 않으면 SplashActivity 가 바꾼다. */
	public static String SERVER_DOMAIN = setting("kidstime.server.domain");
	/** 로그인 실패시 한 번 더 시도하는 주소 */
	public static String SERVER_DOMAIN_ALTER = setting("kidstime.server.domain.alter");

	/** 에피소드 목록 경로. 로그인 응답의 getVodHost 가 비어 있지 않으면 SplashActivity 가 바꾼다. */
	public static String API_GET_VOD_LIST = "/kidstime/get_vod_list_v2.php";

	public static String getRequestApiUrl(String path) {
		return SERVER_DOMAIN + path;
	}

	private static Properties loadSettings() {
		Properties props = new Properties();
		try (InputStream in = APIConstants.class.getResourceAsStream("/api.properties")) {
			props.load(in);
		} catch (Exception e) {
		}
		return props;
	}

	private static String setting(String name) {
		return System.getProperty(name, SETTINGS.getProperty(name, ""));
	}
}
