/*
 * Keeps one user's news-app state (profile, comments, favourites, subscribed papers, hometown) and
 * stores the whole object as a string under the key "user" in SharedPreferences. A single static
 * instance is cached: getUserPreferences fills it from the preference file of the logged-in
 * account, and clearUserInfo drops it so the next load reads that file again. Most query methods
 * clear a result flag, run a request on NewsApplication's thread pool, write the parsed answer
 * into the shared fields, and then run the caller's runnable on the main thread, also when the
 * pool rejects the task. The outcome is left in isResult, getError or the held DTOs' result flags
 * for that runnable to read. Paper lists exist twice: PaperInfoDTOs as the locally stored order,
 * and the server copy inside returnUserDTO, which querySetPaper, updateLocalPaper and syncPaper
 * keep in step.
 */
package com.jh.news.usercenter.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.jh.accountmanager.AccountManagerActivity;
import com.jh.app.util.MainHandler;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.location.LocationInfo;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.utils.DateUtils;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.Common;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.utils.Utils;
import com.jh.news.news.db.NewsFavouriteDBHelper;
import com.jh.news.news.model.QueryMyMoreCommentsDTO;
import com.jh.news.news.model.RetrunFavoritesDTO;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnCommentsDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.model.ReturnPaperDTO;
import com.jh.news.start.db.ProvinceDBHelper;
import com.jh.news.start.model.CityDTO;
import com.jh.news.start.model.ProvinceDTO;
import com.jh.util.Base64Util;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

/**
 * Instances are stored as the string GsonUtil.format produces and rebuilt with
 * GsonUtil.parseMessage; the SerializedName annotations below fix the key names used for Error and
 * Result in that string.
 */
public class User {

	/**
	 * Base name of the preference file; setUserPreferences and getUserPreferences append the id
	 * from getUserPreferenceId, so a logged-in account gets a file of its own.
	 */
	public static final String PREFERENCE = "USER_PREFERENCE";
	
	/**
	 * Request code that login passes to startActivityForResult, so the calling Activity can tell
	 * the login result apart from other results.
	 */
	public static final int REQUEST_CODE_LOGIN = 1005;
	
	/**
	 * Cache shared by getUserPreferences and getAnonymousUserPreferences; whichever loads first
	 * fills it, and later calls return it without reading preferences until clearUserInfo sets it
	 * back to null.
	 */
	private static User user;

	/**
	 * Set through setLocationInfo; queryData sends the first of its addresses as the live city.
	 */
	private LocationInfo locationInfo = null;

	/**
	 * Message for the latest paper update; querySetPaper and querySetPaperDefault fill it when
	 * given an empty list.
	 */
	@SerializedName(value = "Error")
	private String Error;

	/**
	 * Outcome of the latest operation that reports through the User itself: photo upload, paper
	 * updates, sync, logout and pool rejections. Background threads write it before the caller's
	 * runnable is posted.
	 */
	@SerializedName(value = "Result")
	private boolean Result;

	/**
	 * In-memory favourites with their counts and a result flag, filled by queryMyFavouriteNews and
	 * queryMoreMyFavouriteNews.
	 */
	private RetrunFavoritesDTO retrunFavoritesDTO = new RetrunFavoritesDTO();

	private ReturnCommentsDTO returnCommentsDTO = new ReturnCommentsDTO();

	/**
	 * Profile as last returned by the server, including the server copy of the paper list.
	 * queryData replaces the whole object, while querySetData changes it only after the server
	 * accepts.
	 */
	private ReturnUserDTO returnUserDTO = new ReturnUserDTO();

	/**
	 * Papers kept in the stored preference string, in display order. This list is separate from
	 * the list inside returnUserDTO.
	 */
	private List<ReturnPaperDTO> PaperInfoDTOs = new ArrayList<ReturnPaperDTO>();

	public static final String TAG = "User";

	/**
	 * Hometown starts from the defaults that CityDTO and ProvinceDTO supply; getHomeTowncityDTO
	 * falls back to the default city again if the field is null.
	 */
	private CityDTO homeTowncityDTO = CityDTO.getDefaultCityDTO();

	private ProvinceDTO homeTownprovinceDTO = ProvinceDTO.getDefaultProvinceDTO();

	/**
	 * Recreates the holder if it was set to null, so getMyComments and the comment queries can use
	 * it without a null check.
	 */
	public ReturnCommentsDTO getReturnCommentsDTO() {
		if (returnCommentsDTO == null)
			returnCommentsDTO = new ReturnCommentsDTO();
		return returnCommentsDTO;
	}

	public void setReturnCommentsDTO(ReturnCommentsDTO returnCommentsDTO) {
		this.returnCommentsDTO = returnCommentsDTO;
	}

	public RetrunFavoritesDTO getRetrunFavoritesDTO() {
		if (retrunFavoritesDTO == null)
			retrunFavoritesDTO = new RetrunFavoritesDTO();
		return retrunFavoritesDTO;
	}

	public ReturnUserDTO getReturnUserDTO() {
		return returnUserDTO;
	}

	/**
	 * Without this, getUserPreferences keeps returning the instance loaded for the earlier
	 * account, because the file name is only used when the cache is empty.
	 */
	public static void clearUserInfo() {
		user = null;
	}

	/**
	 * Returns the cached user, or loads it from the preference file of the
	 * current account, creating and storing a new one if none exists.
	 */
	public static User getUserPreferences(Context activity) {
		try {
			// The string is read before the cache is checked, so a null context throws here even
			// when a cached user exists; the catch then returns whatever the cache holds.
			String userStr = activity.getSharedPreferences(
					PREFERENCE + getUserPreferenceId(), 0)
					.getString("user", null);
			if (user != null) {
				return user;
			} else {
				if (userStr != null) {
					// A parsed user becomes the cache without being written back. A new user is
					// written at once through setUserPreferences.
					user = GsonUtil.parseMessage(userStr, User.class);
					return user;
				} else {
					user = new User();
					user.setUserPreferences(activity);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return user;
	}
	/**
	 * Same cache logic as getUserPreferences, but reads the file named PREFERENCE with no account
	 * id; a newly created user is still saved through setUserPreferences, which appends the id of
	 * the logged-in account.
	 */
	public static User getAnonymousUserPreferences(Context activity) {
		try {
			String userStr = activity.getSharedPreferences(
					PREFERENCE, 0)
					.getString("user", null);
			if (user != null) {
				return user;
			} else {
				if (userStr != null) {
					user = GsonUtil.parseMessage(userStr, User.class);
					return user;
				} else {
					user = new User();
					user.setUserPreferences(activity);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * Writes the whole object under "user" with commit, which returns only after the write.
	 * ConcurrentModificationException is caught because query tasks on the thread pool also change
	 * the lists being formatted.
	 */
	public void setUserPreferences(Context activity) {
		try {
			SharedPreferences pre = activity.getSharedPreferences(
					PREFERENCE + getUserPreferenceId(), 0);
			SharedPreferences.Editor editor = pre.edit();
			editor.putString("user", GsonUtil.format(this));
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
		}
	}

	public void setAnonymousUserPreferences(Context activity) {
		try {
			// Uses the same file name as setUserPreferences, PREFERENCE plus the id from
			// getUserPreferenceId.
			SharedPreferences pre = activity.getSharedPreferences(
					PREFERENCE + getUserPreferenceId(), 0);
			SharedPreferences.Editor editor = pre.edit();
			editor.putString("user", GsonUtil.format(this));
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public List<ReturnCommentDTO> getMyComments() {
		return getReturnCommentsDTO().getNewsInfoDTOs();
	}

	public List<ReturnNewsDTO> getMyFavouriteNews() {
		return getRetrunFavoritesDTO().getNewsInfoDTOs();
	}

	public List<ReturnPaperDTO> getPapers() {
		// Returns a new empty list when the field is null; items added to that list are not kept.
		return PaperInfoDTOs != null ? PaperInfoDTOs
				: new ArrayList<ReturnPaperDTO>();
	}

	/**
	 * @return the first paper marked as default, or null if there is none
	 */
	public ReturnPaperDTO getDefaultPaper() {
		ReturnPaperDTO returnPaperDTO = null;
		if (PaperInfoDTOs != null)
			for (ReturnPaperDTO paperDTO : PaperInfoDTOs) {
				if (paperDTO.isDefault()) {
					returnPaperDTO = paperDTO;
					break;
				}
			}
		return returnPaperDTO;
	}

	public void setLocationInfo(LocationInfo locationInfo) {
		this.locationInfo = locationInfo;
	}

	public LocationInfo getLocationInfo() {
		return locationInfo;
	}

	/**
	 * Loads the user info from the server in the background, then posts
	 * the runnable to the main thread.
	 */
	public void queryData(final Context context, final Runnable runnable) {
		// Pool task: builds the request body, replaces returnUserDTO with the server answer, and
		// posts the runnable to the main thread at the end, after any caught exception.
		final Runnable thread = new Runnable() {

			@Override
			public void run() {
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					JsonObject jsonObject = new JsonObject();

					// The live city comes from the first address of the current location when
					// there is one.
					String livecity = null;
					try {
						LocationInfo locationInfo = getLocationInfo();
						if(locationInfo != null)
						{
							List<String> addList =locationInfo.getAddresses();
							if(addList != null && addList.size() > 0)
							{
								livecity = addList.get(0).toString();
							}
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
					try {
						// The fallbacks run only when no default news id is configured; otherwise
						// livecity stays as the location gave it. Example: no location and an
						// empty stored live city give the default city name.
						if (!NewsApplication.existDefaultNewsId()) {
							// fall back to the stored live city, then the default city
							if (TextUtils.isEmpty(livecity)) {
								livecity = getReturnUserDTO().getLiveCity();
							}
							if (TextUtils.isEmpty(livecity)) {
								livecity = CityDTO.getDefaultCityDTO().getName();
							}
						}
						jsonObject.addProperty("liveCityName", livecity);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					// getHomeTowncityDTO recreates the default city when the field is null, so the
					// default city code is sent when no hometown was chosen.
					if (!NewsApplication.existDefaultNewsId()) {
						jsonObject.addProperty("homeCityCode", getHomeTowncityDTO().getCode());
					}

					final String response = client.request(
							HttpUtil.URL_QUERY_APPUSER_INFO,
							jsonObject.toString());
					if (response != null) {
						// If parsing yields null, setResult throws a NullPointerException; the
						// outer catch then puts in an empty ReturnUserDTO so later getters don't
						// meet null.
						returnUserDTO = GsonUtil.parseMessage(response,
								ReturnUserDTO.class);
						returnUserDTO.setResult(true);
						// Server papers are copied into the local list and the user is saved only
						// when logged in; an anonymous user's stored file is left alone.
						if (isLogined()) {
							try {
								if (!NewsApplication.existDefaultNewsId()) {
									// An empty server list keeps the local papers, so a user with
									// nothing stored on the server keeps the local selection.
									if (!returnUserDTO.getPaperInfoList().getPaperInfoDTOs().isEmpty())
										setLocalNewsPaper(returnUserDTO.getPaperInfoList().getPaperInfoDTOs());
								}
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							setUserPreferences(context);
						}
						
					}
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					returnUserDTO = new ReturnUserDTO();
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (context != null && runnable != null)
					MainHandler.getHandler().post(runnable);
				
			}
		};
		try {
			// If the pool refuses the task, the profile is reset to empty and the runnable is
			// posted at once, so the caller still gets its callback.
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			returnUserDTO = new ReturnUserDTO();
			if (context != null && runnable != null)
				MainHandler.getHandler().post(runnable);
		}
	}

	/**
	 * Sends the given user info to the server and, when the server accepts it,
	 * copies it into the current user info.
	 */
	public void querySetData(final Activity context, final ReturnUserDTO userDTO,
							 final Runnable runnable) {
		final Runnable thread = new Runnable() {

			@Override
			public void run() {
				try {
					// Cleared first so that a failure below leaves it false for the runnable to
					// read.
					returnUserDTO.setResult(false);
					JHHttpClient client = ContextDTO.getWebClient();
					// The body is a JSON object with the single key "userInfoDTO".
					HashMap<String, ReturnUserDTO> map = new HashMap<String, ReturnUserDTO>();
					map.put("userInfoDTO", userDTO);
					final String response = client.request(
							HttpUtil.URL_UPDATE_USER_INFO,
							GsonUtil.format(map));
					if (response != null) {
						// A null parse result is unboxed into the boolean and throws a
						// NullPointerException; it is caught and the result stays false.
						boolean accepted = GsonUtil.parseMessage(
								response, boolean.class);
						// userDTO is copied in only when the server accepts it. Nothing is
						// written to preferences here.
						if (accepted) {
							returnUserDTO.copy(userDTO);
						}
						returnUserDTO.setResult(accepted);
					}
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Unlike queryData, this runs the runnable through the Activity's runOnUiThread.
				if (context != null && runnable != null)
					context.runOnUiThread(runnable);
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			setResult(false);
			if (context != null && runnable != null)
				context.runOnUiThread(runnable);
		}
	}

	public void querySetHomeTag(final Activity context, String tags,
								final Runnable runnable) {
		// Each querySet helper edits a copy of the profile and sends it, so returnUserDTO changes
		// only if querySetData finds the server accepted the copy.
		final ReturnUserDTO userDTO = new ReturnUserDTO();
		userDTO.copy(returnUserDTO);
		userDTO.setMissHome(tags);
		querySetData(context, userDTO, runnable);
	}

	public void querySetHomeTown(final Activity context, final CityDTO hometown, final Runnable runnable) {
		// the hometown name is looked up off the main thread
		ProvinceDBHelper.getInstance().getmThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// hometown must not be null: getCode is called in this task outside any catch, so
				// a null would throw on the pool thread and the runnable would never run.
				final ReturnUserDTO userDTO = new ReturnUserDTO();
				userDTO.copy(returnUserDTO);
				userDTO.setHometownCode(hometown.getCode());
				// The name is derived from the code set on the copy one line above, so the code
				// must be set first or the old hometown would be looked up.
				userDTO.setHometown(userDTO.getHometownString(context));
				querySetData(context, userDTO, runnable);
			}
		});
	}

	public void querySetPersonalized(final Activity context, String personalized,
			final Runnable runnable) {
		final ReturnUserDTO userDTO = new ReturnUserDTO();
		userDTO.copy(returnUserDTO);
		userDTO.setPersonalized(personalized);
		querySetData(context, userDTO, runnable);
	}

	public void querySetUserName(final Activity context, String userName,
			final Runnable runnable) {
		final ReturnUserDTO userDTO = new ReturnUserDTO();
		userDTO.copy(returnUserDTO);
		userDTO.setUserName(userName);
		querySetData(context, userDTO, runnable);
	}

	public void querySetUserSex(final Activity context, String sex,
			final Runnable runnable) {
		final ReturnUserDTO userDTO = new ReturnUserDTO();
		userDTO.copy(returnUserDTO);
		userDTO.setSex(sex);
		querySetData(context, userDTO, runnable);
	}

	public void queryPostUserPhoto(final Activity context,
			final Bitmap bitmap, final Runnable runnable) {
		// Cleared on the calling thread before the task starts, so the runnable sees false unless
		// the upload returns a URL.
		Result = false;
		final Runnable thread = new Runnable() {

			@Override
			public void run() {
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					// The photo goes up as one large Base64 string, so the read timeout is raised
					// to 30 seconds.
					client.setReadTimeout(30 * 1000);
					PostUserPhotoDTO postUserPhotoDTO = new PostUserPhotoDTO();
					postUserPhotoDTO.setUserPhoto(Base64Util
							.encode(Utils.bitmap2Bytes(bitmap)));

					final String response = client.request(
							HttpUtil.URL_MANAGE_POST_USER_PHOTO,
							GsonUtil.format(postUserPhotoDTO));
					// The answer is read as the new photo URL; when it is null, Result stays false
					// and the stored photo is unchanged.
					String photoUrl = GsonUtil.parseMessage(response,
							String.class);
					if (photoUrl != null) {
						Result = true;
						getReturnUserDTO().setPhoto(photoUrl);
						setUserPreferences(context);
					}
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (context != null && runnable != null)
					context.runOnUiThread(runnable);
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			setResult(false);
			if (context != null && runnable != null)
				context.runOnUiThread(runnable);
		}
	}

	public void querySetAddress(final Activity context, String address,
			final Runnable runnable) {
		final ReturnUserDTO userDTO = new ReturnUserDTO();
		userDTO.copy(returnUserDTO);
		userDTO.setLiveCity(address);
		querySetData(context, userDTO, runnable);
	}

	public void queryMyFavouriteNews(final Activity context,
			final Runnable runnable) {
		// Memory is emptied and the flag cleared before the task, so the runnable never sees a
		// list or flag left from an earlier load.
		getMyFavouriteNews().clear();
		retrunFavoritesDTO.setResult(false);
		final Runnable thread = new Runnable() {

			@Override
			public void run() {
				try {
					JHHttpClient client = ContextDTO.getWebClient();

					// Update date used as the starting time when the database holds no favourites
					// for this user.
					Date time = Common.getUpdateDate();

					// 完全使用数据库进行数据的缓存
					List<ReturnNewsDTO> list = NewsFavouriteDBHelper
							.getInstance()
							.getFavourites(ContextDTO.getUserId());
					if (list.size() == 0) {
						// 数据库中是没有数据的，需要去服务器取
						try {
							QueryMyMoreCommentsDTO queryMyMoreCommentsDTO = new QueryMyMoreCommentsDTO(
									AppSystem.getInstance().getAppId(),
									ContextDTO.getUserId(), time, 20, 1);
							final String response = client.request(
									HttpUtil.URL_QUERY_MY_FAVOURITES,
									GsonUtil.format(queryMyMoreCommentsDTO));
							RetrunFavoritesDTO returned = GsonUtil.parseMessage(
									response, RetrunFavoritesDTO.class);
							// The flag is copied before the check so a false answer is reported as
							// failure. A null parse result throws here, and the flag stays false
							// from the start of the method.
							retrunFavoritesDTO.setResult(returned.isResult());
							// On success the first page replaces memory and is handed to the
							// database helper with the flag false, while the load-more branch
							// below passes true.
							if (returned.isResult()) {
								retrunFavoritesDTO.setTotalCount(returned
										.getTotalCount());
								retrunFavoritesDTO.setTodayCount(returned
										.getTodayCount());
								retrunFavoritesDTO.getNewsInfoDTOs().clear();
								retrunFavoritesDTO.getNewsInfoDTOs().addAll(
										returned.getNewsInfoDTOs());
								// 将数据放到内存中，同时放到数据库里面去
								NewsFavouriteDBHelper.getInstance().add(
										retrunFavoritesDTO.getNewsInfoDTOs(),
										false);
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					} else {
						// Logs the favourite date and title of the last cached entry, whose date
						// is the starting time for the next request.
						System.err.println("去服务器取更多 时间："
								+ DateUtils.dealDate2String(
										list.get(list.size() - 1)
												.getFavoriteDate(),
										"yyyy.MM.dd HH:mm:ss") + ",标题："
								+ list.get(list.size() - 1).getTitle());
						try {
							// The request starts from the favourite date of the last cached entry
							// instead of the update date.
							QueryMyMoreCommentsDTO queryMyMoreCommentsDTO = new QueryMyMoreCommentsDTO(
									AppSystem.getInstance().getAppId(),
									ContextDTO.getUserId(), list.get(
											list.size() - 1).getFavoriteDate(),
									20, 1);
							final String response = client.request(
									HttpUtil.URL_QUERY_MY_FAVOURITES,
									GsonUtil.format(queryMyMoreCommentsDTO));
							RetrunFavoritesDTO returned = GsonUtil.parseMessage(
									response, RetrunFavoritesDTO.class);
							retrunFavoritesDTO.setResult(returned.isResult());
							if (returned.isResult()) {
								retrunFavoritesDTO.setTotalCount(returned
										.getTotalCount());
								retrunFavoritesDTO.setTodayCount(returned
										.getTodayCount());
								// Memory becomes the cached list with the new items appended,
								// while only the new items go to the database. Example: 30 cached
								// and 20 returned give 50 in memory and 20 handed to the database
								// helper.
								retrunFavoritesDTO.getNewsInfoDTOs().clear();
								List<ReturnNewsDTO> newFavourites = new ArrayList<ReturnNewsDTO>();
								newFavourites.addAll(returned.getNewsInfoDTOs());

								if (newFavourites != null && newFavourites.size() > 0) {
									// 添加到内存中和数据库中
									list.addAll(newFavourites);
								}
								retrunFavoritesDTO.getNewsInfoDTOs().addAll(
										list);
								NewsFavouriteDBHelper.getInstance().add(newFavourites,
										true);
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						} finally {
							// When the request fails or answers false, memory keeps the cache.
							if (!retrunFavoritesDTO.isResult()) {
								retrunFavoritesDTO.getNewsInfoDTOs().addAll(list);
							}
						}
					}
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (context != null && runnable != null)
					context.runOnUiThread(runnable);
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			setResult(false);
			if (context != null && runnable != null)
				context.runOnUiThread(runnable);
		}
	}

	public void queryMyComments(final Activity context,
			final Runnable runnable) {
		// Only the list is cleared before the task; the result flag keeps its earlier value until
		// an answer is parsed.
		getMyComments().clear();
		final Runnable thread = new Runnable() {

			@Override
			public void run() {
				try {
					JHHttpClient client = ContextDTO.getWebClient();

					Date time = Common.getUpdateDate();

					// Uses returnUserDTO's user id, while the favourites queries use
					// ContextDTO.getUserId().
					QueryMyMoreCommentsDTO queryMyMoreCommentsDTO = new QueryMyMoreCommentsDTO(
							AppSystem.getInstance().getAppId(),
							returnUserDTO.getUserId(), time, 20, 1);

					final String response = client.request(
							HttpUtil.URL_QUERY_MY_COMMENTS,
							GsonUtil.format(queryMyMoreCommentsDTO));
					ReturnCommentsDTO returned = GsonUtil.parseMessage(response,
							ReturnCommentsDTO.class);
					// getReturnCommentsDTO recreates the holder if it is null, so the direct field
					// uses below don't fail.
					getReturnCommentsDTO().setResult(returned.isResult());
					try {
						returnCommentsDTO.setResult(returned.isResult());
						// On success the list is replaced, not appended, so this always reloads
						// from the update date.
						if (returned.isResult()) {
							returnCommentsDTO.setCommentCount(returned
									.getCommentCount());
							if (returned != null && returned.getNewsInfoDTOs() != null) {
								returnCommentsDTO.getNewsInfoDTOs().clear();
								returnCommentsDTO.getNewsInfoDTOs().addAll(
										returned.getNewsInfoDTOs());
							}

						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (context != null && runnable != null)
					context.runOnUiThread(runnable);
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			setResult(false);
			if (context != null && runnable != null)
				context.runOnUiThread(runnable);
		}
	}

	/**
	 * Loads the next page of favourites, older than the last one already loaded.
	 */
	public void queryMoreMyFavouriteNews(final Activity context,
			final Runnable runnable) {
		// Cleared before the task so that a skipped or failed request reports false.
		retrunFavoritesDTO.setResult(false);
		final Runnable thread = new Runnable() {

			@Override
			public void run() {
				try {
					JHHttpClient client = ContextDTO.getWebClient();

					Date time = Common.getUpdateDate();

					// The request starts from the favourite date of the last loaded item; with
					// nothing loaded it uses the update date.
					if (retrunFavoritesDTO != null
							&& retrunFavoritesDTO.getNewsInfoDTOs() != null
							&& !retrunFavoritesDTO.getNewsInfoDTOs().isEmpty())
						time = retrunFavoritesDTO.getNewsInfoDTOs()
								.get(retrunFavoritesDTO.getNewsInfoDTOs().size() - 1)
								.getFavoriteDate();
					// With no time at all, no request is sent and the result stays false.
					if (time != null) {
						QueryMyMoreCommentsDTO queryMyMoreCommentsDTO = new QueryMyMoreCommentsDTO(
								AppSystem.getInstance().getAppId(),
								ContextDTO.getUserId(), time, 20, 1);

						final String response = client.request(
								HttpUtil.URL_QUERY_MY_FAVOURITES,
								GsonUtil.format(queryMyMoreCommentsDTO));
						RetrunFavoritesDTO returned = GsonUtil.parseMessage(
								response, RetrunFavoritesDTO.class);
						try {

							if (returned.isResult()) {
								retrunFavoritesDTO.setTotalCount(returned
										.getTotalCount());
								retrunFavoritesDTO.setTodayCount(returned
										.getTodayCount());
								// New items are appended to memory, and then the whole in-memory
								// list is passed to the database helper with the flag true.
								retrunFavoritesDTO.getNewsInfoDTOs().addAll(
										returned.getNewsInfoDTOs());
								NewsFavouriteDBHelper.getInstance().add( retrunFavoritesDTO.getNewsInfoDTOs(), true);
							}
							retrunFavoritesDTO.setResult(returned.isResult());
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (context != null && runnable != null)
					context.runOnUiThread(runnable);
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			setResult(false);
			if (context != null && runnable != null)
				context.runOnUiThread(runnable);
		}
	}

	/**
	 * Loads the next page of comments, older than the last one already loaded.
	 */
	public void queryMoreMyComments(final Activity context,
			final Runnable runnable) {
		final Runnable thread = new Runnable() {

			@Override
			public void run() {
				try {
					JHHttpClient client = ContextDTO.getWebClient();

					Date time = Common.getUpdateDate();

					// Starts from the comment time of the last loaded comment; an empty list or a
					// missing time falls back to the update date.
					if (returnCommentsDTO != null
							&& returnCommentsDTO.getNewsInfoDTOs() != null
							&& !returnCommentsDTO.getNewsInfoDTOs().isEmpty()) {
						time = returnCommentsDTO.getNewsInfoDTOs()
								.get(returnCommentsDTO.getNewsInfoDTOs().size() - 1)
								.getCommentTime();
					}

					if (time == null) {
						time = Common.getUpdateDate();
					}
					QueryMyMoreCommentsDTO queryMyMoreCommentsDTO = new QueryMyMoreCommentsDTO(
							AppSystem.getInstance().getAppId(),
							returnUserDTO.getUserId(), time, 20, 1);

					final String response = client.request(
							HttpUtil.URL_QUERY_MY_COMMENTS,
							GsonUtil.format(queryMyMoreCommentsDTO));
					ReturnCommentsDTO returned = GsonUtil.parseMessage(response,
							ReturnCommentsDTO.class);
					try {
						returnCommentsDTO.setResult(returned.isResult());
						// A successful answer with a comment count of zero leaves the count and
						// the list unchanged.
						if (returned.isResult() && returned.getCommentCount() > 0) {
							returnCommentsDTO.setCommentCount(returned
									.getCommentCount());
							if (returned != null && returned.getNewsInfoDTOs() != null) {
								returnCommentsDTO.getNewsInfoDTOs().addAll(
										returned.getNewsInfoDTOs());
							}

						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (context != null && runnable != null)
					context.runOnUiThread(runnable);
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			setResult(false);
			if (context != null && runnable != null)
				context.runOnUiThread(runnable);
		}
	}

	public void queryClearComment(final Activity context,
			final Runnable runnable) {
		// Cleared before the task, so a failed request or an unparseable answer leaves it false.
		returnCommentsDTO.setResult(false);
		final Runnable thread = new Runnable() {

			@Override
			public void run() {
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					// Sent with an empty body. The answer is read as a Boolean, and a null value
					// fails on unboxing inside setResult and is caught.
					final String response = client.request(
							HttpUtil.URL_MANAGE_CLEAR_COMMENTS, "");
					returnCommentsDTO.setResult(GsonUtil.parseMessage(response,
							Boolean.class));
					// Only a confirmed clear empties the local list and sets the count to zero.
					if (returnCommentsDTO.isResult()) {
						returnCommentsDTO.setCommentCount(0);
						returnCommentsDTO.getNewsInfoDTOs().clear();
					}
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (context != null && runnable != null)
					context.runOnUiThread(runnable);
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			setResult(false);
			if (context != null && runnable != null)
				context.runOnUiThread(runnable);
		}
	}

	/**
	 * Stores the papers locally and, when logged in, sends their order to the server.
	 */
	public void querySetPaper(final Context context,
			final List<ReturnPaperDTO> papers, final Runnable runnable) {
		// Local papers are replaced and saved before any network call, so the new order is kept
		// even if the server update fails.
		if (papers != null && !papers.isEmpty()) {
			this.Result = true;
			setLocalNewsPaper(papers);
			setUserPreferences(context);
			// For a logged-in user Result stays false until updateLocalPaper reads true from the
			// server; for a logged-out user the local save alone counts as success.
			if (isLogined()) {
				Result = false;
				final Runnable thread = new Runnable() {

					@Override
					public void run() {
						// The runnable is posted after updateLocalPaper returns, so it sees the
						// server outcome in Result.
						updateLocalPaper(papers);
						if (context != null && runnable != null)
							MainHandler.getHandler().post(runnable);
					}
				};
				try {
					NewsApplication.getmThreadPool().execute(thread);
				} catch (RejectedExecutionException e) {
					setResult(false);
					if (context != null && runnable != null)
						MainHandler.getHandler().post(runnable);
				}
			} else {
				Result = true;
				if (context != null && runnable != null)
					MainHandler.getHandler().post(runnable);
			}
		} else {
			// A null or empty list is refused with a fixed error message, and the runnable still
			// runs.
			Result = false;
			Error = "\u81f3\u5c11\u8ba2\u96051\u4efd\u62a5\u7eb8";
			if (context != null && runnable != null)
				MainHandler.getHandler().post(runnable);
		}
	}

	/**
	 * Stores currInfos locally and, when logged in, sends the order of papers to the server.
	 */
	public void querySetPaperDefault(final Activity context,
			final List<ReturnPaperDTO> papers,final List<ReturnPaperDTO> currInfos,
			final Runnable runnable) {
		// Only papers is checked for emptiness; currInfos must not be null, since
		// setLocalNewsPaper calls addAll on it. currInfos is stored at once, papers is what the
		// server receives, and after the server accepts, updateLocalPaperDefault makes papers the
		// local list.
		if (papers != null && !papers.isEmpty()) {
			this.Result = true;
			setLocalNewsPaper(currInfos);
			setUserPreferences(context);
			if (isLogined()) {
				Result = false;
				final Runnable thread = new Runnable() {

					@Override
					public void run() {
						updateLocalPaperDefault(papers, context);
						if (context != null && runnable != null)
							context.runOnUiThread(runnable);
					}
				};
				try {
					NewsApplication.getmThreadPool().execute(thread);
				} catch (RejectedExecutionException e) {
					setResult(false);
					if (context != null && runnable != null)
						context.runOnUiThread(runnable);
				}
			} else {
				Result = true;
				if (context != null && runnable != null)
					context.runOnUiThread(runnable);
			}
		} else {
			Result = false;
			Error = "\u81f3\u5c11\u8ba2\u96051\u4efd\u62a5\u7eb8";
			if (context != null && runnable != null)
				context.runOnUiThread(runnable);
		}
	}

	/**
	 * Runs on the pool thread and reports through Result; it rewrites order and default flags of
	 * the given papers in place, sends them, and on acceptance copies them into returnUserDTO's
	 * paper list.
	 */
	private void updateLocalPaper(List<ReturnPaperDTO> papers) {
		try {
			if (papers != null && papers.size() > 0) {
				JHHttpClient client = ContextDTO.getWebClient();
				// Example: [A, B, C] gets orders 0, 1, 2 with only A marked default. These are the
				// objects setLocalNewsPaper put into PaperInfoDTOs, so the local list in memory
				// shows the new order too, while the saved preference string was written before
				// this change.
				for (int i = 0; i < papers.size(); i++) {
					papers.get(i).setOrder(i);
					papers.get(i).setDefault(false);
				}
				// 准备设置默认报纸
				papers.get(0).setDefault(true);

				// The body is a JSON object with the single key "papers".
				Map<String, List<ReturnPaperDTO>> map = new HashMap<String, List<ReturnPaperDTO>>();
				map.put("papers", papers);
				final String response = client.request(
						HttpUtil.URL_MANAGE_PAPER_ORDER, GsonUtil.format(map));
				if (response != null) {
					// A null response leaves Result false as the caller set it; a null parse
					// result throws on unboxing and is caught.
					Result = GsonUtil.parseMessage(response, boolean.class);
					if (Result) {
						try {
							returnUserDTO.getPaperInfoList().getPaperInfoDTOs()
									.clear();
							returnUserDTO.getPaperInfoList().getPaperInfoDTOs()
									.addAll(papers);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same server update as updateLocalPaper, but on acceptance it also makes papers the local
	 * list and saves it, replacing the currInfos that querySetPaperDefault stored.
	 */
	private void updateLocalPaperDefault(List<ReturnPaperDTO> papers, Activity context) {
		try {
			if (papers != null && papers.size() > 0) {
				JHHttpClient client = ContextDTO.getWebClient();
				for (int i = 0; i < papers.size(); i++) {
					papers.get(i).setOrder(i);
					papers.get(i).setDefault(false);
				}
				// 准备设置默认报纸
				papers.get(0).setDefault(true);

				Map<String, List<ReturnPaperDTO>> map = new HashMap<String, List<ReturnPaperDTO>>();
				map.put("papers", papers);
				final String response = client.request(
						HttpUtil.URL_MANAGE_PAPER_ORDER, GsonUtil.format(map));
				if (response != null) {
					Result = GsonUtil.parseMessage(response, boolean.class);
					if (Result) {
						try {
							returnUserDTO.getPaperInfoList().getPaperInfoDTOs()
									.clear();
							returnUserDTO.getPaperInfoList().getPaperInfoDTOs()
									.addAll(papers);
							setLocalNewsPaper(papers);
							setUserPreferences(context);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After login, reloads the user info and merges the papers of oldUser into it.
	 */
	public void querySyncData(final Context context, final User oldUser,
			final Runnable runnable) {
		// Result stays false until syncPaper copies the profile's result; when logged out nothing
		// runs, and neither does the runnable.
		this.Result = false;
		if (isLogined()) {
			queryData(context, new Runnable() {

				@Override
				public void run() {
					// Runs on the main thread after queryData; the hometown city is looked up by
					// the code the server returned and is set and saved only if found.
					CityDTO cityDTO = ProvinceDBHelper
							.getInstance().getCityDTOByCityCode(
									getReturnUserDTO().getHometownCode());
					if (cityDTO != null) {
						setHomeTowncityDTO(cityDTO);
						setUserPreferences(context);
					}
					// Papers are merged only once the fresh profile is in returnUserDTO.
					syncPaper(context, oldUser, runnable);
				}
			});
		}
	}

	/**
	 * Merges the server papers with those of oldUser, skipping duplicate paper ids.
	 */
	private void syncPaper(Context context, User oldUser, Runnable runnable) {
		// Server papers come first in server order, then oldUser's local papers whose ids are not
		// present yet. Example: server [A, B] and old [B, C] give [A, B, C].
		List<ReturnPaperDTO> paperToPost = new ArrayList<ReturnPaperDTO>();
		Set<String> sets = new HashSet<String>();
		List<ReturnPaperDTO> papers = returnUserDTO.getPaperInfoList()
				.getPaperInfoDTOs();
		// With a default news id configured, no merge happens and paperToPost stays empty, so
		// nothing is sent afterwards.
		if (!NewsApplication.existDefaultNewsId()) {
			try {
				if (NewsApplication.existDefaultNewsId()) {
					for (ReturnPaperDTO paperDTO : papers) {
						if (!sets.contains(paperDTO.getPaperId()) && paperDTO.getPaperId().equals(NewsApplication.getDefaultNewsId())) {
							sets.add(paperDTO.getPaperId());
							paperToPost.add(paperDTO);
						}
					}
				} else {
					for (ReturnPaperDTO paperDTO : papers) {
						if (!sets.contains(paperDTO.getPaperId())) {
							sets.add(paperDTO.getPaperId());
							paperToPost.add(paperDTO);
						}
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			papers = oldUser.getPaperInfoDTOs();
			if (papers != null)
				for (ReturnPaperDTO paperDTO : papers) {
					if (!sets.contains(paperDTO.getPaperId())) {
						sets.add(paperDTO.getPaperId());
						paperToPost.add(paperDTO);
					}
				}
			// The merged list becomes both the server copy in returnUserDTO and the local list.
			if (paperToPost != null && !paperToPost.isEmpty()) {
				getReturnUserDTO().getPaperInfoList().setPaperInfoDTOs(
						paperToPost);
				setLocalNewsPaper(paperToPost);
			}
		}
		// The user is saved and the runnable posted before the merged list is sent; querySetPaper
		// is called last with a null runnable, so its server outcome arrives after the caller's
		// runnable was posted.
		setUserPreferences(context);
		this.Result = returnUserDTO.isResult();
		if (context != null && runnable != null)
			MainHandler.getHandler().post(runnable);
		if (paperToPost != null && !paperToPost.isEmpty()) {
			querySetPaper(context, paperToPost, null);
		}
	}

	public ProvinceDTO getHomeTownprovinceDTO() {
		return homeTownprovinceDTO;
	}

	public void setHomeTownprovinceDTO(ProvinceDTO homeTownprovinceDTO) {
		this.homeTownprovinceDTO = homeTownprovinceDTO;
	}

	public CityDTO getHomeTowncityDTO() {
		if (homeTowncityDTO == null) {
			homeTowncityDTO = CityDTO.getDefaultCityDTO();
		}
		return homeTowncityDTO;
	}

	public void setHomeTowncityDTO(CityDTO homeTowncityDTO) {
		this.homeTowncityDTO = homeTowncityDTO;
	}

	/**
	 * PaperInfoDTOs must not be null here; unlike setLocalNewsPaper, this does not recreate it.
	 */
	public void addLocalNewsPaper(ReturnPaperDTO paperDTO) {
		PaperInfoDTOs.add(paperDTO);
	}

	public void setLocalNewsPaper(List<ReturnPaperDTO> paperDTO) {
		// Copies the elements, not the list. The argument must be non-null and must not be
		// PaperInfoDTOs itself, since clear would empty it before addAll.
		if (PaperInfoDTOs == null) {
			PaperInfoDTOs = new ArrayList<ReturnPaperDTO>();
		}
		PaperInfoDTOs.clear();
		PaperInfoDTOs.addAll(paperDTO);
	}

	public static boolean isLogined() {
		// Reports false instead of failing when the login service throws a NullPointerException.
		boolean isLogined = false;
		try {
			isLogined = ILoginService.getIntance().isUserLogin();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return isLogined;
	}

	public void logout(final Activity context, final Runnable runnable) {
		// Only a logged-in user is logged out; otherwise neither Result nor the runnable is
		// touched. On the pool, the account from SharedPreferencesUtil is logged out and Result is
		// set true after that call returns.
		if (isLogined()) {
			try {
				final Runnable thread = new Runnable() {
					@Override
					public void run() {
						ILoginService.getIntance().logout(
								SharedPreferencesUtil.getInstance()
										.getAccount());
						User.this.setResult(true);
						if (context != null && runnable != null)
							context.runOnUiThread(runnable);
					}
				};

				try {
					NewsApplication.getmThreadPool().execute(thread);
				} catch (RejectedExecutionException e) {
					setResult(false);
					if (context != null && runnable != null)
						context.runOnUiThread(runnable);
				}
			} catch (NullPointerException e) {
				this.setResult(false);
			}
		}
	}
	
	public static void login(Activity context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	
	/**
	 * Uses request code 100 for the account manager screen, so a result handler can tell it apart
	 * from REQUEST_CODE_LOGIN.
	 */
	public static void accountManage(Activity context) {
		Intent intent = new Intent(context, AccountManagerActivity.class);
		context.startActivityForResult(intent, 100);
	}

	/**
	 * Returns the live list, so changes made through it are stored by the next setUserPreferences.
	 */
	public List<ReturnPaperDTO> getPaperInfoDTOs() {
		return PaperInfoDTOs;
	}

	public void setPaperInfoDTOs(List<ReturnPaperDTO> paperInfoDTOs) {
		PaperInfoDTOs = paperInfoDTOs;
	}

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		Result = result;
	}

	public String getError() {
		return Error;
	}

	/**
	 * 根据用户是否登录来决定偏好文件名中是否加入帐户id
	 * 
	 * @return 已登录：用户id 未登录：空串
	 */
	public static String getUserPreferenceId() {
		// Unlike isLogined, a NullPointerException from the login service is not caught here;
		// getUserPreferences and setUserPreferences catch it around their calls.
		boolean isLogined = ILoginService.getIntance().isUserLogin();
		return isLogined ? ILoginService.getIntance().getLoginUserId() : "";
	}

	public void setError(String error) {
		Error = error;
	}

	public void setRetrunFavoritesDTO(RetrunFavoritesDTO retrunFavoritesDTO) {
		this.retrunFavoritesDTO = retrunFavoritesDTO;
	}

	public void setReturnUserDTO(ReturnUserDTO returnUserDTO) {
		this.returnUserDTO = returnUserDTO;
	}
}
