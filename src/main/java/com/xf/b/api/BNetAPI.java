/*
 * Wraps the app's calls to its backend. Most methods join App.BASEURL, "/WebService" and an
 * endpoint path into a URL. They pack their arguments, mostly as strings, into an AbRequestParams
 * and hand URL, params and the caller's listener to the shared AbHttpUtil, using GET, POST, PUT or
 * DELETE as each endpoint expects. Every request method is void, so results reach a listener
 * rather than a return value. One shared instance is obtained through getInstance. Private helpers
 * turn goods objects into JSON and id or state lists into comma-separated text, and two methods
 * address external hosts with full URLs instead of App.BASEURL.
 */
package com.xf.b.api;

import android.content.Context;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xf.b.entity.json.BAdressItem;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BGoodsClassDao;
import com.xf.b.entity.json.BUser;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BAddressListListener;
import com.xf.b.napi.listener.BAreaListener;
import com.xf.b.napi.listener.BBackListener;
import com.xf.b.napi.listener.BBmsgListListener;
import com.xf.b.napi.listener.BBrandLisenter;
import com.xf.b.napi.listener.BCareListener;
import com.xf.b.napi.listener.BCityListener;
import com.xf.b.napi.listener.BGoodsClassListListener;
import com.xf.b.napi.listener.BGoodsIdsListener;
import com.xf.b.napi.listener.BGoodsListListener;
import com.xf.b.napi.listener.BGoodsListener;
import com.xf.b.napi.listener.BNotesByUserIdListener;
import com.xf.b.napi.listener.BNotesListener;
import com.xf.b.napi.listener.BOneRateListener;
import com.xf.b.napi.listener.BOrderListListener;
import com.xf.b.napi.listener.BOrderListener;
import com.xf.b.napi.listener.BQuanLisenter;
import com.xf.b.napi.listener.BRatesListener;
import com.xf.b.napi.listener.BUploadImgListener;
import com.xf.b.napi.listener.BUserListListener;
import com.xf.b.napi.listener.BUserListener;
import com.xf.b.napi.listener.BWalletsListListener;
import com.miratra.utils.L;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;

/**
 * 本类负责所有服务器网络访问
 * 
 */
public class BNetAPI {

	/**
	 * Shared instance, filled on the first getInstance call and never replaced afterwards, so
	 * every caller of getInstance uses the AbHttpUtil built from that first Context.
	 */
	private static BNetAPI nApi = null;
	/**
	 * HTTP helper that every request method sends through; obtained once in the constructor from
	 * AbHttpUtil.getInstance with the given Context.
	 */
	private AbHttpUtil mAbHttpUtil;
	private Context context;

	/**
	 * The constructor is public, so callers can also build instances apart from the shared one;
	 * each gets whatever AbHttpUtil.getInstance returns for its Context.
	 */
	public BNetAPI(Context context) {
		this.context = context;
		this.mAbHttpUtil = AbHttpUtil.getInstance(context);
	}

	public static BNetAPI getInstance(Context context) {
		// Only the first call creates the instance; the Context passed on any later call is
		// ignored.
		if (nApi == null) {
			nApi = new BNetAPI(context);
		}
		return nApi;
	}

	/**
	 * 获取注册验证码
	 * 
	 * @param mobile
	 * @param callBack
	 */
	public void getRegCode(String mobile, AbStringHttpResponseListener callBack) {
		// mobile + "" turns a null number into the text "null" rather than failing here; the phone
		// is the only parameter and the request goes by POST.
		String url = App.BASEURL + "/WebService"
				+ "/GetPhoneVerificationCode";
		AbRequestParams params = new AbRequestParams();
		params.put("phone", mobile + "");
		this.mAbHttpUtil.post(url, params, callBack);
	}

	/**
	 * 获取忘记密码验证码
	 * 
	 * @param mobile
	 * @param callBack
	 */
	public void getForgetCode(String mobile,
			AbStringHttpResponseListener callBack) {
		// Uses the findPassword1 endpoint; restPwd below sends to findPassword2 with the phone, a
		// code and the new password.
		String url = App.BASEURL + "/WebService" + "/findPassword1";
		AbRequestParams params = new AbRequestParams();
		params.put("phone", mobile + "");
		this.mAbHttpUtil.post(url, params, callBack);
	}

	/**
	 * 用户注册
	 * 
	 * @param mobile
	 * @param pwd
	 * @param callBack
	 */
	public void regUser(String mobile, String pwd,
			AbStringHttpResponseListener callBack) {
		// Unlike getRegCode, phone and password are put without + "", so a null value reaches
		// AbRequestParams unconverted.
		String url = App.BASEURL + "/WebService" + "/PhoneRegister";
		AbRequestParams params = new AbRequestParams();
		params.put("phone", mobile);
		params.put("password", pwd);
		this.mAbHttpUtil.post(url, params, callBack);
	}

	/**
	 * 用户登录
	 * 
	 * @param user
	 * @param callBack
	 */
	public void login(BUser user, AbStringHttpResponseListener callBack) {
		// Phone and password are read from the BUser, and the phone is sent under the key
		// userName, not phone.
		String url = App.BASEURL + "/WebService" + "/UserLogin?";
		AbRequestParams params = new AbRequestParams();
		params.put("userName", user.getPhone());
		params.put("password", user.getPassword());
		this.mAbHttpUtil.post(url, params, callBack);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param uid
	 * @param callBack
	 */
	public void getBUser(int uid, BUserListener callBack) {
		// The int id is turned into its decimal text, e.g. 25 becomes "25", and the reply goes to
		// a BUserListener rather than the plain string listener.
		String url = App.BASEURL + "/WebService" + "/GetUserById?";
		AbRequestParams params = new AbRequestParams();
		params.put("id", uid + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 验证验证码
	 * 
	 * @param mobile
	 * @param code
	 * @param callBack
	 */
	public void checkCode(String mobile, String code,
			AbStringHttpResponseListener callBack) {
		// Sent by GET with phone and code as the two parameters; the verdict comes back only
		// through callBack.
		String url = App.BASEURL + "/WebService" + "/VerlidatePhoneCode?";
		AbRequestParams params = new AbRequestParams();
		params.put("phone", mobile);
		params.put("code", code);
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 重置密码
	 * 
	 * @param mobile
	 * @param pwd1
	 * @param code
	 * @param callBack
	 */
	public void restPwd(String mobile, String pwd1, String code,
			AbStringHttpResponseListener callBack) {
		// Sent with PUT; code and newPwd go as separate fields next to phone, so all three must be
		// supplied together in one call.
		String url = App.BASEURL + "/WebService" + "/findPassword2";
		AbRequestParams params = new AbRequestParams();
		params.put("phone", mobile);
		params.put("code", code);
		params.put("newPwd", pwd1);
		this.mAbHttpUtil.put(url, params, callBack);
	}

	/**
	 * 注销，下线
	 * 
	 * @param uid
	 * @param callBack
	 */
	public void logout(long uid, AbStringHttpResponseListener callBack) {
		// uid is a long here, while most other methods in this class take an int user id; uid + ""
		// gives its decimal text.
		String url = App.BASEURL + "/WebService" + "/logout?";
		AbRequestParams params = new AbRequestParams();
		params.put("uid", uid + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 
	 * @param uid
	 * @param pamraName
	 * @param value
	 * @param callBack
	 */
	public void updateBUser(long uid, String pamraName, String value,
			AbStringHttpResponseListener callBack) {
		// Generic single-field update: pamraName becomes the parameter key and value its content,
		// so one call changes one field of the user identified by userId; sent with PUT.
		String url = App.BASEURL + "/WebService" + "/updateUser";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		params.put(pamraName, value);
		this.mAbHttpUtil.put(url, params, callBack);
	}

	/**
	 * 修改签名
	 * 
	 * @param uid
	 * @param value
	 * @param callBack
	 */
	public void updateUserSign(long uid, String value,
			AbStringHttpResponseListener callBack) {
		// Same PUT pattern as updateBUser but with the key fixed to selfSign.
		String url = App.BASEURL + "/WebService" + "/updateUserSign";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		params.put("selfSign", value);
		this.mAbHttpUtil.put(url, params, callBack);
	}

	/**
	 * 修改密码
	 * 
	 * @param uid
	 * @param oldPwd
	 * @param newPwd
	 * @param callBack
	 */
	public void updatePwd(long uid, String oldPwd, String newPwd,
			AbStringHttpResponseListener callBack) {
		// Old and new password travel together in one PUT; this method compares nothing itself and
		// leaves checking the old password to the server.
		String url = App.BASEURL + "/WebService" + "/updatePwd";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		params.put("oldPwd", oldPwd);
		params.put("newPwd", newPwd);
		this.mAbHttpUtil.put(url, params, callBack);
	}

	/**
	 * 获取邮箱验证码
	 * 
	 * @param uid
	 * @param email
	 * @param callBack
	 */
	public void getCodeEmail(long uid, String email,
			AbStringHttpResponseListener callBack) {
		// A POST to verification/email asks for a code, while checkCodeEmail sends a GET to the
		// same path with the code added, so the HTTP method is what separates the two calls.
		String url = App.BASEURL + "/WebService" + "/verification/email";
		AbRequestParams params = new AbRequestParams();
		params.put("uid", uid + "");
		params.put("email", email);
		this.mAbHttpUtil.post(url, params, callBack);
	}

	/**
	 * 校验验证码
	 * 
	 * @param uid
	 * @param email
	 * @param code
	 * @param callBack
	 */
	public void checkCodeEmail(long uid, String email, String code,
			AbStringHttpResponseListener callBack) {
		// Same path as getCodeEmail plus a trailing "?", with uid, email and code sent as a GET.
		String url = App.BASEURL + "/WebService" + "/verification/email" + "?";
		AbRequestParams params = new AbRequestParams();
		params.put("uid", uid + "");
		params.put("email", email);
		params.put("code", code);
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 检查最新版本
	 * 
	 * @param callBack
	 */
	public void checkNewV(AbStringHttpResponseListener callBack) {
		// No parameters, so the params-free get overload is used.
		String url = App.BASEURL + "/WebService" + "/GetVersion";
		this.mAbHttpUtil.get(url, callBack);
	}

	/**
	 * 意见反馈
	 * 
	 * @param mobile
	 * @param txt
	 * @param callBack
	 */
	public void feekback(String mobile, String txt,
			AbStringHttpResponseListener callBack) {
		// Both values are forced to strings with + "", so a null phone or text is sent as the
		// literal "null".
		String url = App.BASEURL + "/WebService" + "/SendFeedBack?";
		AbRequestParams params = new AbRequestParams();
		params.put("phone", mobile + "");
		params.put("backMessage", txt + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 上传发布
	 * 
	 */
	public void uploadPub(long uid, BGoods bgoods,
			AbStringHttpResponseListener callBack) {
		// The whole goods object is serialized by convertBGoods and sent as a single form field,
		// postjson; the goods data reaches the server only through that JSON.
		String url = App.BASEURL + "/WebService" + "/PostSendGoods";
		AbRequestParams params = new AbRequestParams();
		params.put("postjson", convertBGoods(bgoods));
		this.mAbHttpUtil.post(url, params, callBack);
	}

	/**
	 * 把发布物品解析为json
	 * 
	 * @param bgoods
	 * @return
	 */
	private String convertBGoods(BGoods bgoods) {
		// setVersion(1.0) makes Gson skip fields whose @Since version is above 1.0, so newer
		// annotated fields of BGoods stay out of the upload. The resulting JSON is logged through
		// L.d before it is returned.
		Gson gson = new GsonBuilder().setVersion(1.0).create();
		String json = gson.toJson(bgoods);
		L.d("要上传的json\n" + json);
		return json;
	}

	/**
	 * 上传图片
	 * 
	 * @param file
	 * @param callBack
	 */
	public void uploadImg(File file, BUploadImgListener callBack) {
		// type=0 is written into the URL and also added as a form field, and the File goes under
		// the key Image; the reply is handled by a BUploadImgListener.
		String url = App.BASEURL + "/WebService" + "/UploadImage?" + "type=0";
		AbRequestParams params = new AbRequestParams();
		params.put("type", "0");
		params.put("Image", file);
		this.mAbHttpUtil.post(url, params, callBack);
	}

	/**
	 * 获取所有分类
	 * 
	 */
	public void getGoodsClassList(BGoodsClassListListener callBack) {
		// Fetches every goods class in one request with no parameters.
		String url = App.BASEURL + "/WebService" + "/AllGoodsClassfy";
		this.mAbHttpUtil.get(url, callBack);
	}

	/**
	 * 获取分类获取品牌
	 * 
	 * @param classId
	 *            二级分类的id
	 * @param callBack
	 */
	public void getBrandById(int classId, BBrandLisenter callBack) {
		// classId is a second-level class id per the doc comment; getBrandByIds below takes
		// several ids already joined into one string.
		String url = App.BASEURL + "/WebService" + "/GetBrandsby?";
		AbRequestParams params = new AbRequestParams();
		params.put("id", classId + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 根据多个分类获取品牌
	 * 
	 * @param classIds
	 * @param callBack
	 */
	public void getBrandByIds(String classIds, BBrandLisenter callBack) {
		String url = App.BASEURL + "/WebService" + "/GetBrandsbyIds?";
		AbRequestParams params = new AbRequestParams();
		params.put("ids", classIds + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 获取区县
	 * 
	 * @param cityId
	 * @param callBack
	 */
	public void getAreaByCityId(int cityId, BAreaListener callBack) {
		// cityId is sent under the generic key id.
		String url = App.BASEURL + "/WebService" + "/GetAreaList" + "?";
		AbRequestParams params = new AbRequestParams();
		params.put("id", cityId + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 获取朋友圈
	 * 
	 * @param areaId
	 * @param callBack
	 */
	public void getQuanById(int areaId, BQuanLisenter callBack) {
		// The argument named areaId is sent as id to the GetCirclebyStreetId endpoint.
		String url = App.BASEURL + "/WebService" + "/GetCirclebyStreetId?";
		AbRequestParams params = new AbRequestParams();
		params.put("id", areaId + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * Fetches the full city list with no parameters; getAreaByCityId can then narrow to one city's
	 * areas by its id.
	 */
	public void getCity(BCityListener callBack) {
		String url = App.BASEURL + "/WebService" + "/GetAllCity";
		this.mAbHttpUtil.get(url, callBack);
	}

	/**
	 * 获取单个物品
	 * 
	 * @param gid
	 * @param callBack
	 */
	public void getGoodsById(int gid, BGoodsListener callBack) {
		// The goods id is part of the path, e.g. gid 42 gives ".../goods/42", so no params object
		// is built.
		String url = App.BASEURL + "/WebService" + "/goods/" + gid;
		this.mAbHttpUtil.get(url, callBack);
	}

	/**
	 * 获取某圈子所有物品列表
	 * 
	 * @param quanId
	 * @param startId
	 * @param callBack
	 */
	public void getGoodsListByQuanId(int quanId, int startId,
			BGoodsListListener callBack) {
		// startId marks where the requested page starts; the caller supplies it, and this class
		// keeps no paging state between calls.
		String url = App.BASEURL + "/WebService" + "/getGoodsListByQuanId?";
		AbRequestParams params = new AbRequestParams();
		params.put("quanId", quanId + "");
		params.put("startId", startId + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 获取圈内列表
	 * 
	 * @param userId
	 * @param startId
	 * @param listClass2
	 * @param callBack
	 */
	public void getGoodsListByQuanNei(int userId, int startId,
			ArrayList<BGoodsClassDao> listClass2, BGoodsListListener callBack) {
		// The class list is flattened by convertClassIds, so listClass2 must not be null; an empty
		// list sends ids as an empty string.
		String url = App.BASEURL + "/WebService" + "/getGoodsListByQuannei?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId + "");
		params.put("startId", startId + "");
		params.put("ids", convertClassIds(listClass2));
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 根据一级或者二级分类获取列表
	 * 
	 * @param listClass2
	 * @param startId
	 * @param callBack
	 */
	public void getGoodsListByClassIds(ArrayList<BGoodsClassDao> listClass2,
			int startId, BGoodsListListener callBack) {
		// There are two getGoodsListByClassIds overloads. This short one sends only ids and
		// startId to getGoodsListByIds. The longer one further down adds filters and calls
		// getGoodsListByIdsQuery.
		String url = App.BASEURL + "/WebService" + "/getGoodsListByIds?";
		AbRequestParams params = new AbRequestParams();
		String idsText = convertClassIds(listClass2);
		params.put("ids", idsText);
		params.put("startId", startId + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 把二级分类变成string
	 * 
	 * @param listClass2
	 */
	private String convertClassIds(ArrayList<BGoodsClassDao> listClass2) {
		// Joins each entry's classId with commas and no trailing comma: ids 3, 7 and 9 give
		// "3,7,9", a single entry gives "3", and an empty list gives "". A null list throws
		// NullPointerException at size().
		int len = listClass2.size();
		String ids = "";
		for (int i = 0; i < len; i++) {
			// The last element is appended without a separator, which is what keeps the trailing
			// comma off the result.
			if (i == len - 1) {
				ids += listClass2.get(i).classId;
			} else {
				ids += listClass2.get(i).classId + ",";
			}
		}
		return ids;
	}

	/**
	 * 根据关键词查找
	 * 
	 * @param startId
	 * @param callBack
	 */
	public void getGoodsListByQuery(String textKey, int startId, int isNewValue,
			int orderByValue, double minValue, double maxValue, int areaId,
			BGoodsListListener callBack) {
		// title, startId, isNew and orderBy are always sent. The three filters below are each sent
		// only when greater than zero, so 0 or a negative value means that filter is absent from
		// the request.
		String url = App.BASEURL + "/WebService" + "/getGoodsListByQuery?";
		AbRequestParams params = new AbRequestParams();
		params.put("title", textKey);
		params.put("startId", startId + "");
		params.put("isNew", isNewValue + "");
		params.put("orderBy", orderByValue + "");
		if (minValue > 0) {
			// A double prints with a decimal point, e.g. 50 becomes "50.0", and that is the text
			// the server receives.
			params.put("minMoney", minValue + "");
		}
		if (maxValue > 0) {
			params.put("maxMoney", maxValue + "");
		}
		if (areaId > 0) {
			params.put("areaId", areaId + "");
		}
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 根据二级分类查找
	 * 
	 * @param listClass2
	 * @param startId
	 * @param callBack
	 */
	public void getGoodsListByClassId(ArrayList<BGoodsClassDao> listClass2,
			int startId, int isNewValue, int orderByValue, double minValue,
			double maxValue, int brandId, int areaId,
			BGoodsListListener callBack) {
		// Uses the same endpoint as getGoodsListByQuery but sends the joined class ids under
		// classId instead of a title.
		String url = App.BASEURL + "/WebService" + "/getGoodsListByQuery?";
		AbRequestParams params = new AbRequestParams();
		String idsText = convertClassIds(listClass2);
		params.put("classId", idsText);
		params.put("startId", startId + "");
		params.put("isNew", isNewValue + "");
		params.put("orderBy", orderByValue + "");
		if (minValue > 0) {
			params.put("minMoney", minValue + "");
		}
		if (maxValue > 0) {
			params.put("maxMoney", maxValue + "");
		}
		// brandId, like the price and area filters, is left out entirely unless it is positive.
		if (brandId > 0) {
			params.put("brandId", brandId + "");
		}
		if (areaId > 0) {
			params.put("areaId", areaId + "");
		}

		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 收藏
	 * 
	 * @param uid
	 * @param goodsId
	 * @param callBack
	 */
	public void collectGoods(int uid, int goodsId,
			AbStringHttpResponseListener callBack) {
		String url = App.BASEURL + "/WebService" + "/collect";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		params.put("goodsId", goodsId + "");
		this.mAbHttpUtil.post(url, params, callBack);
	}

	/**
	 * 取消收藏
	 * 
	 * @param uid
	 * @param goodsId
	 * @param callBack
	 */
	public void deleteCollectGoods(int uid, int goodsId,
			AbStringHttpResponseListener callBack) {
		String url = App.BASEURL + "/WebService" + "/collect?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		params.put("goodsId", goodsId + "");
		this.mAbHttpUtil.delete(url, params, callBack);
	}

	/**
	 * 获取藏列表
	 * 
	 * @param uid
	 * @param startId
	 * @param callBack
	 */
	public void getCollects(int uid, int startId, BGoodsListListener callBack) {
		String url = App.BASEURL + "/WebService" + "/getCollects?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		params.put("startId", startId + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 获取所有关注的物品id
	 * 
	 * @param uid
	 * @param callBack
	 */
	public void getCollectsIds(int uid, BGoodsIdsListener callBack) {
		String url = App.BASEURL + "/WebService" + "/getCollectGoodsIds?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 获取好友列表
	 * 
	 * @param uid
	 * @param callBack
	 */
	public void getCarePerson(int uid, BCareListener callBack) {
		String url = App.BASEURL + "/WebService" + "/getCarePersons?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 删除关注好友
	 * 
	 * @param uid
	 * @param sailUserId
	 * @param callBack
	 */
	public void deleteCarePerson(int uid, int sailUserId,
			AbStringHttpResponseListener callBack) {
		String url = App.BASEURL + "/WebService" + "/cancelCare?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		params.put("carePersonId", sailUserId + "");
		this.mAbHttpUtil.delete(url, params, callBack);
	}

	/**
	 * 关注
	 * 
	 * @param uid
	 * @param sailUserId
	 * @param callBack
	 */
	public void carePerson(int uid, int sailUserId,
			AbStringHttpResponseListener callBack) {
		String url = App.BASEURL + "/WebService" + "/carePerson";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		params.put("carePersonId", sailUserId + "");
		this.mAbHttpUtil.post(url, params, callBack);
	}

	/**
	 * 获取用户发布列表
	 * 
	 * @param uid
	 * @param startId
	 * @param listStates
	 * @param callBack
	 */
	public void getGoodsListByUserId(int uid, int startId,
			ArrayList<Integer> listStates, BGoodsListListener callBack) {
		String url = App.BASEURL + "/WebService" + "/getGoodsListByUserId?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		params.put("startId", startId + "");
		// Passing null for listStates requests state 1 only, because convertStates substitutes "1"
		// for a null list.
		params.put("states", convertStates(listStates) + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 把状态数组转为string
	 * 
	 * @param listStates
	 */
	private String convertStates(ArrayList<Integer> listStates) {
		// A null list stands for the single state 1. Otherwise entries are joined with commas as
		// in convertClassIds, e.g. [2, 4] gives "2,4" and an empty list gives "".
		String states = "";
		if (listStates == null) {
			states += "1";
		} else {
			int len = listStates.size();
			for (int i = 0; i < len; i++) {
				if (i == len - 1) {
					states += listStates.get(i);
				} else {
					states += listStates.get(i) + ",";
				}
			}
		}
		return states;
	}

	/**
	 * 根据一级分类或者二级分类查找
	 * 
	 * @param listClass2
	 * @param startId
	 * @param callBack
	 */
	public void getGoodsListByClassIds(ArrayList<BGoodsClassDao> listClass2,
			int startId, int isNewValue, int orderByValue, double minValue,
			double maxValue, int brandId, int areaId,
			BGoodsListListener callBack) {
		// Same filter rules as getGoodsListByClassId, but the joined ids go under ids to
		// getGoodsListByIdsQuery.
		String url = App.BASEURL + "/WebService" + "/getGoodsListByIdsQuery?";
		AbRequestParams params = new AbRequestParams();
		String idsText = convertClassIds(listClass2);
		params.put("ids", idsText);
		params.put("startId", startId + "");
		params.put("isNew", isNewValue + "");
		params.put("orderBy", orderByValue + "");
		if (minValue > 0) {
			params.put("minMoney", minValue + "");
		}
		if (maxValue > 0) {
			params.put("maxMoney", maxValue + "");
		}
		if (areaId > 0) {
			params.put("areaId", areaId + "");
		}
		if (brandId > 0) {
			params.put("brandId", brandId + "");
		}
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 修改更改好友备注
	 * 
	 * @param uid
	 * @param sailUserId
	 * @param nickname
	 * @param callBack
	 */
	public void updateCareNickname(int uid, int sailUserId, String nickname,
			AbStringHttpResponseListener callBack) {
		// The friend is sent as personId here, whereas carePerson and deleteCarePerson name it
		// carePersonId; nickname + "" sends a null as "null".
		String url = App.BASEURL + "/WebService" + "/updateCarePerson";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		params.put("personId", sailUserId + "");
		params.put("nickname", nickname + "");
		this.mAbHttpUtil.put(url, params, callBack);
	}

	/**
	 * 获取附近圈子
	 * 
	 * @param callBack
	 */
	public void getQuanByNear(BGoods.BGPS bgps, int distance, BQuanLisenter callBack) {
		// bgps.x is sent as lat and bgps.y as lng, so x must hold the latitude; distance is passed
		// unchanged, in whatever unit the server expects.
		String url = App.BASEURL + "/WebService" + "/getQuanByLocation?";
		AbRequestParams params = new AbRequestParams();
		params.put("lat", bgps.x + "");
		params.put("lng", bgps.y + "");
		params.put("distance", distance + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 获取我关注的朋友圈
	 * 
	 * @param uid
	 * @param callBack
	 */
	public void getQuanByCare(int uid, BQuanLisenter callBack) {
		String url = App.BASEURL + "/WebService" + "/getQuanByCare?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 删除物品
	 * 
	 * @param uid
	 * @param gid
	 * @param callBack
	 */
	public void deleteGoods(int uid, int gid,
			AbStringHttpResponseListener callBack) {
		// Sent as DELETE with both the owner's id and the goods id.
		String url = App.BASEURL + "/WebService" + "/deleteGoods?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		params.put("goodsId", gid + "");
		this.mAbHttpUtil.delete(url, params, callBack);
	}

	/**
	 * 发表评论
	 * 
	 * @param uid
	 * @param personId
	 * @param gid
	 * @param text
	 * @param callBack
	 */
	public void sendNote(int uid, int personId, int gid, String text,
			AbStringHttpResponseListener callBack) {
		// Uid with a capital U, toUid and pid are the keys the server reads for sender, recipient
		// and goods.
		String url = App.BASEURL + "/WebService" + "/SetMessage?";
		AbRequestParams params = new AbRequestParams();
		params.put("Uid", uid + "");
		params.put("toUid", personId + "");
		params.put("pid", gid + "");
		// The message goes through AbStrUtil.replaceBlank first, so the server gets that method's
		// output rather than the raw text; the reassignment only changes the local parameter.
		text = AbStrUtil.replaceBlank(text);
		params.put("message", text);
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 获取评论
	 * 
	 * @param goodsId
	 * @param callBack
	 */
	public void getNoteByGoodsId(int goodsId, BNotesListener callBack) {
		String url = App.BASEURL + "/WebService" + "/GetMessageList?";
		AbRequestParams params = new AbRequestParams();
		params.put("goodId", goodsId + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	public void getNoteByUId(int uid, BNotesByUserIdListener callBack) {
		// The user's notes are fetched by uid alone, with a BNotesByUserIdListener receiving the
		// reply.
		String url = App.BASEURL + "/WebService" + "/getNoteListByUid?";
		AbRequestParams params = new AbRequestParams();
		params.put("uid", uid + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 发送关注请求
	 * 
	 * @param uid
	 * @param quanId
	 * @param callBack
	 */
	public void careQuan(int uid, int quanId,
			AbStringHttpResponseListener callBack) {
		// Following a circle is a GET here, while cancelCareQuan sends the same two fields as a
		// DELETE.
		String url = App.BASEURL + "/WebService" + "/careQuan?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		params.put("quanId", quanId + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 取消关注
	 * 
	 * @param uid
	 * @param quanId
	 * @param callBack
	 */
	public void cancelCareQuan(int uid, int quanId,
			AbStringHttpResponseListener callBack) {
		String url = App.BASEURL + "/WebService" + "/cancelCareQuan?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		params.put("quanId", quanId + "");
		this.mAbHttpUtil.delete(url, params, callBack);
	}

	/**
	 * 通过ids获取用户列表
	 * 
	 * @param ids
	 * @param callBack
	 */
	public void getBUserListByIds(String ids, BUserListListener callBack) {
		// ids is sent as one string, so the caller joins the user ids into the form the server
		// expects.
		String url = App.BASEURL + "/WebService" + "/getUserListByUids?";
		AbRequestParams params = new AbRequestParams();
		params.put("userIds", ids);
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 获取系统消息
	 * 
	 * @param uid
	 * @param callBack
	 */
	public void getSysMessage(int uid, BBmsgListListener callBack) {
		// The user id is the only parameter; the result goes to a BBmsgListListener.
		String url = App.BASEURL + "/WebService" + "/GetSysMessageAuto" + "?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	public void uploadMsg(int uid, String username, String toUid,
			String toName, String createtime, String content) {
		// This call has no listener parameter; a new AbStringHttpResponseListener is passed, so
		// nothing reports the outcome to the caller. toUid arrives as a String, unlike the int
		// uid.
		String url = App.BASEURL + "/WebService" + "/chat";
		AbRequestParams params = new AbRequestParams();
		params.put("uid", uid + "");
		params.put("username", username);

		params.put("toUid", toUid);
		params.put("createtime", createtime);
		params.put("toUsername", toName);
		params.put("msg", content);
		this.mAbHttpUtil.put(url, params, new AbStringHttpResponseListener());
	}

	/**
	 * 判断是否注册过环信
	 * 
	 * @param token
	 */
	public void isRegHuanxin(String huanxinUsername, String token,
			AbStringHttpResponseListener callBack) {
		// Goes to an external user endpoint rather than App.BASEURL, with the username as the last
		// path segment and an empty params object.
		String url = "https://a1.easemob.com/example-org/example-app/user/"
				+ huanxinUsername;
		AbRequestParams params = new AbRequestParams();
		// The token is prefixed with "Bearer ", the standard form of an OAuth 2.0 bearer token,
		// and given to the four-argument get overload.
		this.mAbHttpUtil.get(url, params, "Bearer " + token, callBack);
	}

	/**
	 * 获取邮寄地址列表
	 * 
	 * @param uid
	 * @param callBack
	 */
	public void getAddress(int uid, BAddressListListener callBack) {
		// The one /address path serves four HTTP methods in this class: GET lists, POST saves,
		// DELETE removes, and PUT is used by both setDefaultAddress and updateAddress.
		String url = App.BASEURL + "/WebService" + "/address" + "?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 保存邮寄地址
	 * 
	 * @param uid
	 * @param callBack
	 */
	public void saveAddress(int uid, String name, String phone, String where,
			boolean isDefault, AbStringHttpResponseListener callBack) {
		String url = App.BASEURL + "/WebService" + "/address";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		params.put("name", name + "");
		params.put("phone", phone + "");
		params.put("where", where + "");
		// A boolean concatenates to "true" or "false".
		params.put("isDefault", isDefault + "");
		this.mAbHttpUtil.post(url, params, callBack);
	}

	/**
	 * 删除邮寄地址
	 * 
	 * @param addressId
	 * @param callBack
	 */
	public void deleteAddress(int addressId,
			AbStringHttpResponseListener callBack) {
		// Only the address id is sent; no user id accompanies the delete.
		String url = App.BASEURL + "/WebService" + "/address" + "?";
		AbRequestParams params = new AbRequestParams();
		params.put("addressId", addressId + "");
		this.mAbHttpUtil.delete(url, params, callBack);
	}

	/**
	 * 设置为默认地址
	 * 
	 * @param userId
	 * @param addressId
	 * @param isDefault
	 * @param callBack
	 */
	public void setDefaultAddress(int userId, int addressId,
			boolean isDefault, AbStringHttpResponseListener callBack) {
		String url = App.BASEURL + "/WebService" + "/address";
		AbRequestParams params = new AbRequestParams();
		// Sends only addressId, isDefault and userId; updateAddress PUTs to the same path with
		// phone, name and where as well, so the set of fields is the only difference between the
		// two requests.
		params.put("addressId", addressId + "");
		params.put("isDefault", isDefault + "");
		params.put("userId", userId + "");
		this.mAbHttpUtil.put(url, params, callBack);
	}

	/**
	 * 修改邮寄地址
	 * 
	 * @param userId
	 * @param address
	 * @param callBack
	 */
	public void updateAddress(int userId, BAdressItem address,
			AbStringHttpResponseListener callBack) {
		String url = App.BASEURL + "/WebService" + "/address";
		AbRequestParams params = new AbRequestParams();
		// Every field is read straight from the BAdressItem and forced to a string, so null fields
		// go as "null".
		params.put("addressId", address.addressId + "");
		params.put("isDefault", address.isDefault + "");
		params.put("phone", address.phone + "");
		params.put("name", address.name + "");
		params.put("where", address.where + "");
		params.put("userId", userId + "");
		this.mAbHttpUtil.put(url, params, callBack);
	}

	public void updatePub(int uid, BGoods bgoods,
			AbStringHttpResponseListener callBack) {
		// Same as uploadPub except for the updateGoods endpoint; any goods id reaches the server
		// only inside the BGoods JSON.
		String url = App.BASEURL + "/WebService" + "/updateGoods";
		AbRequestParams params = new AbRequestParams();
		params.put("postjson", convertBGoods(bgoods));
		this.mAbHttpUtil.post(url, params, callBack);
	}

	/**
	 * 下单
	 * 
	 * @param uid
	 * @param name
	 * @param phone
	 * @param where
	 * @param msg
	 * @param callBack
	 */
	public void order(int uid, BGoods goods, String name, String phone,
			String where, String msg, String place, BOrderListener callBack) {
		String url = App.BASEURL + "/WebService" + "/order";
		AbRequestParams params = new AbRequestParams();
		// Goods fields are copied into separate params: buyer userId, goodsId, seller sailUserId,
		// and both prices as decimal text.
		params.put("userId", uid + "");
		params.put("goodsId", goods.getGoodsId() + "");
		params.put("sailUserId", goods.getUserId() + "");
		params.put("money", goods.getMoney() + "");
		params.put("oldMoney", goods.getOldMoney() + "");

		// Only the first image URL is sent. If getImgUrl() returns null or an empty array, the
		// exception is caught, imgUrl is left out and the order is still posted.
		try {
			params.put("imgUrl", goods.getImgUrl()[0] + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("title", goods.getTitle());

		params.put("place", place);

		params.put("name", name);
		params.put("phone", phone);
		// The where argument is sent under the key address.
		params.put("address", where);
		params.put("noteMessage", msg);

		this.mAbHttpUtil.post(url, params, callBack);
	}

	/**
	 * 获取我的订单
	 * 
	 * @param uid
	 * @param states
	 * @param startId
	 * @param callBack
	 */
	public void getMyBuyOrders(int uid, String states, int startId,
			BOrderListListener callBack) {
		// getMyBuyOrders and getMySailOrders share the /orders path and differ only in naming the
		// user userId (buyer) or sailUserId (seller); states is a caller-built string sent as is.
		String url = App.BASEURL + "/WebService" + "/orders" + "?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		params.put("startId", startId + "");
		params.put("states", states + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 卖家的订单
	 * 
	 * @param sailUserId
	 * @param states
	 * @param startId
	 * @param callBack
	 */
	public void getMySailOrders(int sailUserId, String states, int startId,
			BOrderListListener callBack) {
		String url = App.BASEURL + "/WebService" + "/orders" + "?";
		AbRequestParams params = new AbRequestParams();
		params.put("sailUserId", sailUserId + "");
		params.put("startId", startId + "");
		params.put("states", states + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	public void getOrder(int orderId, BOrderListener callBack) {
		// Order id as path segment, e.g. 7 gives ".../order/7", so no params are built.
		String url = App.BASEURL + "/WebService" + "/order/" + orderId;
		this.mAbHttpUtil.get(url, callBack);
	}

	/**
	 * 取消订单
	 * 
	 * @param orderId
	 * @param uid
	 * @param isSailer
	 * @param callBack
	 */
	public void cancelOrder(int orderId, int uid, boolean isSailer,
			BOrderListener callBack) {
		// orderId is in the path; isSailer chooses whether uid goes as sailUserId or userId, which
		// tells the server which side of the order is cancelling.
		String url = App.BASEURL + "/WebService" + "/cancel/" + orderId + "?";
		AbRequestParams params = new AbRequestParams();
		if (isSailer) {

			params.put("sailUserId", uid + "");
		} else {
			params.put("userId", uid + "");
		}
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * app 默认发货
	 * 
	 * @param orderId
	 * @param isExpress
	 * @param expressName
	 * @param expressCode
	 * @param callBack
	 */
	public void fahuo(int orderId, String isExpress, String expressName,
			String expressCode, BOrderListener callBack) {
		// orderId is part of the path, and the shipping details go as PUT fields; isExpress is
		// passed as a String, not a boolean.
		String url = App.BASEURL + "/WebService" + "/fahuo/" + orderId;
		AbRequestParams params = new AbRequestParams();
		params.put("isExpress", isExpress);
		params.put("expressName", expressName);
		params.put("expressCode", expressCode);
		this.mAbHttpUtil.put(url, params, callBack);
	}

	/**
	 * 确认收货
	 * 
	 * @param orderId
	 * @param callBack
	 */
	public void recieved(int orderId, int uid, String pwd,
			AbStringHttpResponseListener callBack) {
		// Confirming receipt sends the user's pwd with the order id by POST.
		String url = App.BASEURL + "/WebService" + "/recived";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uid + "");
		params.put("pwd", pwd);
		params.put("orderId", orderId + "");
		this.mAbHttpUtil.post(url, params, callBack);
	}

	/**
	 * 评论
	 * 
	 * @param orderId
	 * @param rateType
	 * @param text
	 * @param callBack
	 */
	public void rateOrder(int orderId, int rateType, String text,
			AbStringHttpResponseListener callBack) {
		// rateType is sent under the key rateValue; getRate below reads back the rating of one
		// order from the same rate path by GET.
		String url = App.BASEURL + "/WebService" + "/rate";
		AbRequestParams params = new AbRequestParams();
		params.put("orderId", orderId + "");
		params.put("rateValue", rateType + "");
		params.put("rateContent", text + "");
		this.mAbHttpUtil.post(url, params, callBack);
	}

	public void getRate(int orderId, BOneRateListener callBack) {
		String url = App.BASEURL + "/WebService" + "/rate?";
		AbRequestParams params = new AbRequestParams();
		params.put("orderId", orderId + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}
	/**
	 * 获取别人对他的评论 
	 * */
	public void getRates(int sailUserId, String rateValue,
			BRatesListener callBack) {
		// The argument rateValue is sent under the plural key rateValues.
		String url = App.BASEURL + "/WebService" + "/rates?";
		AbRequestParams params = new AbRequestParams();
		params.put("sailUserId", sailUserId + "");
		params.put("rateValues", rateValue);
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 推迟确认收货
	 * 
	 * @param orderId
	 * @param callBack
	 */
	public void delay(int orderId, AbStringHttpResponseListener callBack) {
		// Only the order id is sent.
		String url = App.BASEURL + "/WebService" + "/delay?";
		AbRequestParams params = new AbRequestParams();
		params.put("orderId", orderId + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 获取余额
	 * 
	 * @param userId
	 * @param pwd
	 * @param callBack
	 */
	public void getCash(int userId, String pwd, BUserListener callBack) {
		// Sent by POST with userId and pwd even though it reads the balance; the reply is handled
		// by a BUserListener.
		String url = App.BASEURL + "/WebService" + "/cash?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId + "");
		params.put("pwd", pwd + "");
		this.mAbHttpUtil.post(url, params, callBack);
	}

	/**
	 * 获取钱包列表
	 * 
	 * @param uid
	 * @param types
	 * @param callBack
	 */
	public void getWallets(int uid, String types, BWalletsListListener callBack) {
		String url = App.BASEURL + "/WebService" + "/wallets?";
		AbRequestParams params = new AbRequestParams();
		// The user id is sent as toId, the same key tixian uses below.
		params.put("toId", uid + "");
		params.put("types", types + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 获取提现验证码
	 * 
	 * @param phone
	 * @param callBack
	 */
	public void getWalletCode(String phone, AbStringHttpResponseListener callBack) {
		String url = App.BASEURL + "/WebService" + "/getWalletCode?";
		AbRequestParams params = new AbRequestParams();
		params.put("phone", phone + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 提现
	 * 
	 * @param uid
	 * @param des
	 * @param money
	 * @param phone
	 * @param code
	 * @param callBack
	 */
	public void tixian(int uid, String des, double money, String phone,
			String code, AbStringHttpResponseListener callBack) {
		String url = App.BASEURL + "/WebService" + "/wallet";
		AbRequestParams params = new AbRequestParams();
		params.put("toId", uid + "");
		params.put("des", des + "");
		// money becomes decimal text, e.g. 12.5 gives "12.5" and 100 gives "100.0".
		params.put("money", money + "");
		params.put("phone", phone + "");
		params.put("code", code + "");
		this.mAbHttpUtil.post(url, params, callBack);
	}

	/**
	 * 申请退款
	 * 
	 * @param orderId
	 * @param uid
	 * @param money
	 * @param note
	 * @param type
	 * @param callBack
	 */
	public void shenQintui(int orderId, int uid, double money, String note,
			int type, String why, AbStringHttpResponseListener callBack) {
		// All six values become strings, so a null note or why is sent as the text "null".
		String url = App.BASEURL + "/WebService" + "/tui";
		AbRequestParams params = new AbRequestParams();
		params.put("orderId", orderId + "");
		params.put("uid", uid + "");
		params.put("money", money + "");
		params.put("note", note + "");
		params.put("type", type + "");
		params.put("why", why + "");
		this.mAbHttpUtil.post(url, params, callBack);
	}

	/**
	 * 获取退款详情
	 * 
	 * @param orderId
	 * @param callBack
	 */
	public void getBack(int orderId, BBackListener callBack) {
		// Fetches refund details by order id, while the refund actions below are addressed by
		// backId.
		String url = App.BASEURL + "/WebService" + "/backPacket?";
		AbRequestParams params = new AbRequestParams();
		params.put("orderId", orderId + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 拒绝退款
	 * 
	 * @param backId
	 * @param callBack
	 */
	public void refuseBack(int backId, AbStringHttpResponseListener callBack) {
		// Each refund step from here on is a GET carrying the refund's backId (fahuoForBack and
		// fahuoed add shipping fields), and the endpoint path alone picks the action.
		String url = App.BASEURL + "/WebService" + "/refuse?";
		AbRequestParams params = new AbRequestParams();
		params.put("backId", backId + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 卖家同意退款
	 * 
	 * @param backId
	 * @param callBack
	 */
	public void argeeBack(int backId, AbStringHttpResponseListener callBack) {
		String url = App.BASEURL + "/WebService" + "/agree?";
		AbRequestParams params = new AbRequestParams();
		params.put("backId", backId + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 买家确认卖家已发货
	 * 
	 * @param backId
	 * @param callBack
	 */
	public void helpForBuy(int backId, AbStringHttpResponseListener callBack) {
		String url = App.BASEURL + "/WebService" + "/help?";
		AbRequestParams params = new AbRequestParams();
		params.put("backId", backId + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 买家取消退款
	 * 
	 * @param backId
	 * @param callBack
	 */
	public void cancelBack(int backId, AbStringHttpResponseListener callBack) {
		String url = App.BASEURL + "/WebService" + "/buyCancelbackPacket?";
		AbRequestParams params = new AbRequestParams();
		params.put("backId", backId + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 买家发货给卖家
	 * 
	 * @param backId
	 * @param backPostName
	 * @param backCode
	 * @param callBack
	 */
	public void fahuoForBack(int backId, String backPostName, String backCode,
			AbStringHttpResponseListener callBack) {
		// backCode and backPostName are put without + "", so null values reach AbRequestParams
		// unconverted.
		String url = App.BASEURL + "/WebService" + "/back?";
		AbRequestParams params = new AbRequestParams();
		params.put("backId", backId + "");
		params.put("backCode", backCode);
		params.put("backPostName", backPostName);
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 拒绝退货
	 * 
	 * @param backId
	 * @param callBack
	 */
	public void helpForSail(int backId, AbStringHttpResponseListener callBack) {
		String url = App.BASEURL + "/WebService" + "/refuseback?";
		AbRequestParams params = new AbRequestParams();
		params.put("backId", backId + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 卖家确认收货
	 * 
	 * @param backId
	 * @param callBack
	 */
	public void recBack(int backId, AbStringHttpResponseListener callBack) {
		String url = App.BASEURL + "/WebService" + "/agreeback?";
		AbRequestParams params = new AbRequestParams();
		params.put("backId", backId + "");
		this.mAbHttpUtil.get(url, params, callBack);
	}

	/**
	 * 卖家已经发货
	 * 
	 * @param backId
	 * @param callBack
	 */
	public void fahuoed(int backId, String isExpress, String expressName,
			String expressCode, BOrderListener callBack) {
		// Takes a backId although its listener is the order listener. The shipping fields match
		// fahuo, but they go by GET here instead of PUT.
		String url = App.BASEURL + "/WebService" + "/refusedToFahuo?";
		AbRequestParams params = new AbRequestParams();
		params.put("backId", backId + "");
		params.put("isExpress", isExpress);
		params.put("expressName", expressName);
		params.put("expressCode", expressCode);
		this.mAbHttpUtil.get(url, params, callBack);
	}

	public void orderToWx(String makeXml, AbStringHttpResponseListener callBack) {
		// Posts a caller-built XML document as the raw request body to an external payment
		// endpoint instead of using form params.
		String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";
		StringEntity myEntity;
		try {
			// The body is encoded as UTF-8. StringEntity declares UnsupportedEncodingException,
			// and if it is thrown the error is logged, no request is made and callBack is never
			// called.
			myEntity = new StringEntity(makeXml, "UTF-8");
			this.mAbHttpUtil.post(url, myEntity, callBack);
		} catch (UnsupportedEncodingException e) {
			L.e("传输出错");
			e.printStackTrace();
		}

	}

}
