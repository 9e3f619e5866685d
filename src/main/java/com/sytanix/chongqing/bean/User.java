/*
 * Keeps one process-wide user record that is read from a serialized cache file on first use and
 * written back only through save(). getInstance() restores the object with
 * BaseUtils.restoreObject, and creates and stores a fresh one when nothing comes back. When Java
 * serialization reads a User, readResolve() points the shared instance at a clone of that object.
 * Setters and reset() change memory only, so callers must follow them with save().
 */
package com.sytanix.chongqing.bean;

import android.util.Log;

import com.sytanix.chongqing.utils.BaseUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * 用户信息(单例)
 */
public class User implements Serializable, Cloneable {
	public static final String TAG = "User";
	/**
	 * This value is written into every cache file, so changing it makes files written with the old
	 * value fail to read back as User.
	 */
	private static final long serialVersionUID = 1L; 
	
	/**
	 * Every non-static field below is serialized into the cache file, including the password while
	 * a user is logged in (the silent login at start-up sends it).
	 */
	private boolean isLogin = false; 
	private boolean isFaceRegister;
	private String roles;
	private String userName;
	private String passWord;
	private String userAccount;
	private String sign;
	private String ScoreRank;
	private String TotalCredit;
	public boolean isFaceRegister() {
		return isFaceRegister;
	}

	public void setFaceRegister(boolean isFaceRegister) {
		this.isFaceRegister = isFaceRegister;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public String getScoreRank() {
		return ScoreRank;
	}

	public void setScoreRank(String scoreRank) {
		ScoreRank = scoreRank;
	}

	public String getTotalCredit() {
		return TotalCredit;
	}

	public void setTotalCredit(String totalCredit) {
		TotalCredit = totalCredit;
	}

	/**
	 * Private, so instances come only from getInstance(), deserialization or cloning.
	 */
	private User(){};
	 
	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserAccount() {
		return userAccount;
	}
	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		Log.i("abcd", "设置Sign");
		this.sign = sign;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	
	/**
	 * Clears the login state, the password and part of the profile. userAccount and ScoreRank
	 * keep their values. The cache file changes only when save() is called afterwards.
	 */
	public void reset(){
		userName = null;
		passWord = null;
		isLogin = false;
		isFaceRegister=false;
		sign=null;
		TotalCredit=null;
		roles=null;
	}

	/**
	 * Set by getInstance() on first use and reassigned whenever readResolve() runs.
	 */
	private static User instance;

	/**
	 * 获取用户信息，缓存文件不存在时新建并保存
	 */
	public static User getInstance(){
		 
		if(instance == null){
			Object user = BaseUtils.restoreObject("/data/data/com.sytanix.chongqing/cache/User");
			// When no stored object comes back, a new User with isLogin false is created and
			// written at once, so the next start finds a file.
			if(user == null){
				user = new User();
				BaseUtils.saveObject("/data/data/com.sytanix.chongqing/cache/User", user);
			}
			// The cast throws ClassCastException if the stored object is not a User.
			instance = (User) user;
		}
		return instance;
	}
	public void save() {
		BaseUtils.saveObject("/data/data/com.sytanix.chongqing/cache/User", this);
	}
	/**
	 * 反序列化后以副本替换单例
	 */
	public User readResolve() throws ObjectStreamException, CloneNotSupportedException {
		// Object.clone() succeeds because the class implements Cloneable, and the copy is shallow,
		// so it shares the same String objects.
		instance = (User) this.clone();
		return instance;
	}

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }
    /**
     * Spelled with a capital C, so it is a separate public method and does not override
     * Object.clone().
     */
    public Object Clone() throws CloneNotSupportedException {
        return super.clone();
    }
	
}
