/*
 * Profile bean whose list fields never read as null through their getters: both start as empty
 * objects, and the getters recreate them when a setter left null. copy overwrites every field from
 * another instance but shares the list objects, so a change through either object shows in both.
 * getHometownString resolves the stored city code through ProvinceDBHelper and falls back to the
 * plain Hometown name.
 */
package com.jh.news.usercenter.model;

import android.app.Activity;

import com.jh.news.news.model.ReturnPaperDTO;
import com.jh.news.start.db.ProvinceDBHelper;
import com.jh.news.start.model.CityDTO;
import com.jh.news.start.model.ReturnWeatherDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息（QueryAppUserInfo的应答，UpdateUserInfo的userInfoDTO）：
 * {UserId, UserName, Photo, Sex, LiveCity, Hometown, HometownCode, MissHome, Personalized,
 * WeatherInfo:[所在城市, 家乡], PaperInfoList:{PaperInfoDTOs:[…]}}。Result由User设置
 */
public class ReturnUserDTO {

	/**
	 * copy carries Result over along with the profile fields, so the target reports the same
	 * outcome as its source.
	 */
	private boolean Result;
	private String UserId;
	private String UserName;
	private String Photo;
	private String Sex;
	private String LiveCity;
	private String Hometown;
	private String HometownCode;
	private String MissHome;
	private String Personalized;
	/**
	 * Set up here so that a new object has empty lists; a setter may still store null, which the
	 * getters then repair.
	 */
	private List<ReturnWeatherDTO> WeatherInfo = new ArrayList<ReturnWeatherDTO>();
	private PaperInfoListDTO PaperInfoList = new PaperInfoListDTO();

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		this.Result = result;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		this.Photo = photo;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		this.Sex = sex;
	}

	public String getLiveCity() {
		return LiveCity;
	}

	public void setLiveCity(String liveCity) {
		this.LiveCity = liveCity;
	}

	public String getHometown() {
		return Hometown;
	}

	public void setHometown(String hometown) {
		this.Hometown = hometown;
	}

	public String getHometownCode() {
		return HometownCode;
	}

	public void setHometownCode(String hometownCode) {
		this.HometownCode = hometownCode;
	}

	public String getMissHome() {
		return MissHome;
	}

	public void setMissHome(String missHome) {
		this.MissHome = missHome;
	}

	public String getPersonalized() {
		return Personalized;
	}

	public void setPersonalized(String personalized) {
		this.Personalized = personalized;
	}

	public List<ReturnWeatherDTO> getWeatherInfo() {
		// Replaces a null list and keeps the new one, so callers can iterate or add without a null
		// check and later adds persist.
		if (WeatherInfo == null) {
			WeatherInfo = new ArrayList<ReturnWeatherDTO>();
		}
		return WeatherInfo;
	}

	public void setWeatherInfo(List<ReturnWeatherDTO> weatherInfo) {
		this.WeatherInfo = weatherInfo;
	}

	public PaperInfoListDTO getPaperInfoList() {
		if (PaperInfoList == null) {
			PaperInfoList = new PaperInfoListDTO();
		}
		return PaperInfoList;
	}

	public void setPaperInfoList(PaperInfoListDTO paperInfoList) {
		this.PaperInfoList = paperInfoList;
	}

	/**
	 * 复制userDTO的全部字段（列表共用同一对象）
	 */
	public void copy(ReturnUserDTO userDTO) {
		// A null source leaves this object unchanged, Result included.
		if (userDTO == null)
			return;
		this.Result = userDTO.Result;
		this.UserId = userDTO.UserId;
		this.UserName = userDTO.UserName;
		this.Photo = userDTO.Photo;
		this.Sex = userDTO.Sex;
		this.LiveCity = userDTO.LiveCity;
		this.Hometown = userDTO.Hometown;
		this.HometownCode = userDTO.HometownCode;
		this.MissHome = userDTO.MissHome;
		this.Personalized = userDTO.Personalized;
		// Because the two objects then share these lists, clearing one clears the other; copy the
		// list first if the two must be able to differ.
		this.WeatherInfo = userDTO.WeatherInfo;
		this.PaperInfoList = userDTO.PaperInfoList;
	}

	/**
	 * 由HometownCode查出家乡的城市名，查不到时返回原来的Hometown；要查数据库，不要在UI线程调用
	 */
	public String getHometownString(Activity context) {
		try {
			// Any exception from the lookup is printed and the method falls through to Hometown,
			// as it also does when no city or a city without a name is found.
			CityDTO cityDTO = ProvinceDBHelper.getInstance().getCityDTOByCityCode(HometownCode);
			if (cityDTO != null && cityDTO.getName() != null)
				return cityDTO.getName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Hometown;
	}

	/**
	 * 用户订阅的报纸：{PaperInfoDTOs:[…]}
	 */
	public static class PaperInfoListDTO {

		/**
		 * This field is repaired the same way as the outer lists: the getter replaces a null value
		 * with an empty list.
		 */
		private List<ReturnPaperDTO> PaperInfoDTOs = new ArrayList<ReturnPaperDTO>();

		public List<ReturnPaperDTO> getPaperInfoDTOs() {
			if (PaperInfoDTOs == null) {
				PaperInfoDTOs = new ArrayList<ReturnPaperDTO>();
			}
			return PaperInfoDTOs;
		}

		public void setPaperInfoDTOs(List<ReturnPaperDTO> paperInfoDTOs) {
			this.PaperInfoDTOs = paperInfoDTOs;
		}
	}
}
