/*
 * Helpers shared by the view layer: they convert between Intents and "msg.intent" Message2
 * messages, read page parameters stored as a HashMap tag on a view or one of its ancestors, and
 * apply textual bindings or show-intents to child views. Parameter lookup always uses
 * EzApp.instance.getState() as the tag key, so saveParams must have stored a map under that same
 * key before getParam or applyBindings can find anything. Bindings and show-intents both end in
 * invokeSetter, which handles a few named pseudo-setters directly and falls back to reflection.
 * The rest are small view setters, time formatting and an MD5 digest.
 */
package com.ez08.support.view;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ez08.support.EzApp;
import com.ez08.support.IntentHolder;
import com.ez08.support.PageNavigator;
import com.ez08.support.data.ColumnSpec;
import com.ez08.support.data2.Message2;
import com.ez08.support.data2.MessageRegistry;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

final public class Tools {
	/**
	 * Only gates the "control not found" logs in the small setters; the reflection failure in
	 * invokeSetter logs regardless.
	 */
	private static boolean debug = false;

	/**
	 * Reads the decimal digits of t as a yyyyMMddHHmmss timestamp, so t must be a 14-digit value
	 * in that layout; any parse failure is swallowed and 0 is returned.
	 */
	public static long parseTime(long t){
		long result = 0;
		try{
    		String dateStr = "" + t;
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            result = df.parse(dateStr).getTime();
    	}catch(Exception e){
    		
    	}
		return result;
	}
	
	/**
	 * Rebuilds an Intent from the fields written by packIntent; any exception while reading fields
	 * makes the whole result null rather than a partial Intent, and a null message also gives
	 * null.
	 */
	public static Intent buildIntent(Message2 msg){
        if(msg != null){
        	Intent in = new Intent();
        	try{
        		String componentName = msg.findField("componentname").asString();
        		if(componentName != null){
        			in.setComponent(ComponentName.unflattenFromString(componentName));
        		}
        		String action = msg.findField("action").asString();
        		if(action != null){
        			in.setAction(action);
        		}
        		String uri = msg.findField("uri").asString();
        		if(uri != null){
        			in.setData(Uri.parse(uri));
        		}
        		
        		// Categories are read back as a Blob array and turned into strings with toString,
        		// while packIntent writes them as a string array.
        		Blob[] cats = msg.findField("category").asBlobArray();
        		if(cats != null){
        			for (int i = 0; i < cats.length; i++) {
						in.addCategory(cats[i].toString());
					}
        		}
        		in.setFlags(msg.findField("flags").asInt());
        		
        		Bundle bundle = toBundle(msg.findField("extra").asNamedValueArray());
        		if(bundle != null){
        			in.putExtras(bundle);
        		}
        		// sn and tid are put after the extras, so they replace any extras carrying those
        		// same keys.
        		in.putExtra("sn", msg.findField("sn").asInt());
        		in.putExtra("tid", msg.findField("tid").asString());
        		return in;
        	}catch(Exception e){
        		
        	}
        }
        return null;
    }
	
	/**
	 * Builds a parser over raw XML bytes through reflection on the hidden XmlBlock class with its
	 * byte[] constructor, then calls newParser; any failure (class or method absent, bad data)
	 * prints the trace and returns null, so callers must check for null.
	 */
	public static XmlResourceParser createXmlParser(byte[] xmlData){
		XmlResourceParser xrp=null;
		try{
			//借助android.content.res.XmlBlock的newParser解析
			//获得android.content.res.XmlBlock的构造函数，参数为byte[]
			Class<?> xmlBlock=Class.forName("android.content.res.XmlBlock");
			Constructor<?> xmlConstr=xmlBlock.getConstructor(xmlData.getClass());
			//创建实例
			Object xmlBlockInstance=xmlConstr.newInstance(xmlData);
			//调用解析的方法
			Method m=xmlBlock.getMethod("newParser");
			xrp=(XmlResourceParser) m.invoke(xmlBlockInstance);
		}catch(Exception e){
			e.printStackTrace();
		}
		return xrp;
	}
	
	/**
	 * Returns null, not an empty Bundle, for a null or empty array, which lets buildIntent skip
	 * putExtras; null entries are skipped and each NamedValue writes itself into the Bundle.
	 */
	private static Bundle toBundle(NamedValue[] nvs){
		if(nvs == null || nvs.length == 0){
			return null;
		}else{
			Bundle bundle = new Bundle();
			for (int i = 0; i < nvs.length; i++) {
				if(nvs[i] == null) continue;
				nvs[i].writeToBundle(bundle);
			}
			return bundle;
		}
	}
	
	/**
	 * Flattens an Intent into the registered "msg.intent" message; returns null when that message
	 * is not registered or the intent is null.
	 */
	public static Message2 packIntent(Intent intent){
		Message2 msg = MessageRegistry.findByName("msg.intent");
		if(msg == null || intent == null) return null;
		
		// A missing sn extra is stored as -1 and a missing or empty tid as "", so both fields are
		// always written.
		msg.findField("sn").setInt(intent.getIntExtra("sn", -1));
		String tid = intent.getStringExtra("tid");
		if(tid == null || tid.length() <= 0){
			tid = "";
		}
		msg.findField("tid").setString(tid);
		
		if(intent.getComponent() != null){
			msg.findField("componentname").setString(intent.getComponent().flattenToString());
		}
		
		if(intent.getAction() != null){
			msg.findField("action").setString(intent.getAction());
		}
		
		if(intent.getDataString() != null){
			msg.findField("uri").setString(intent.getDataString());
		}
		
		Set<String> categories = intent.getCategories();
		if(categories != null && categories.size() > 0){
			String[] categoryArray = new String[categories.size()];
			categories.toArray(categoryArray);
			msg.findField("category").setStringArray(categoryArray);
		}
		
		msg.findField("flags").setInt(intent.getFlags());
		
		// sn and tid are skipped here because they already have their own fields; extras whose
		// values NamedValue.setObject rejects are dropped silently.
		Vector<NamedValue> NVs = new Vector<NamedValue>();
		Bundle bundle = intent.getExtras();
		if(bundle != null && !bundle.isEmpty()){
			String[] keys = new String[bundle.size()];
			bundle.keySet().toArray(keys);
			for (int i = 0; i < keys.length; i++) {
				if(keys[i].equals("sn")) continue;
				if(keys[i].equals("tid")) continue;
				Object obj = bundle.get(keys[i]);
				NamedValue nv = new NamedValue(keys[i]);
				if(nv.setObject(obj)){
					NVs.add(nv);
				}
			}
			if(NVs.size() > 0){
				NamedValue[] values = new NamedValue[NVs.size()];
				NVs.toArray(values);
				msg.findField("extra").setNamedValueArray(values);
			}
		}
		return msg;
	}
	
	/**
	 * Returns the extra only when it is a Variant; any other Serializable under that name, or an
	 * empty name, gives null.
	 */
	public static Variant getSerializableParam(Intent intent, String pName){
		if(intent == null || pName == null || pName.equalsIgnoreCase("")) return null;
		Serializable ser = intent.getSerializableExtra(pName);
		Variant result = null;
		if(ser != null && (ser instanceof Variant)){
			result = (Variant)ser;
		}
		return result;
	}
	
	/**
	 * Same extra conversion as packIntent but wrapped in one Variant; returns null when the bundle
	 * is empty or nothing but sn, tid or rejected values remained.
	 */
	public static Variant fromBundle(Bundle bundle){
		if(bundle == null || bundle.isEmpty()) return null;
		Vector<NamedValue> NVs = new Vector<NamedValue>();
		String[] keys = new String[bundle.size()];
		bundle.keySet().toArray(keys);
		for (int i = 0; i < keys.length; i++) {
			if(keys[i].equals("sn")) continue;
			if(keys[i].equals("tid")) continue;
			Object obj = bundle.get(keys[i]);
			NamedValue nv = new NamedValue(keys[i]);
			if(nv.setObject(obj)){
				NVs.add(nv);
			}
		}
		if(NVs.size() > 0){
			NamedValue[] values = new NamedValue[NVs.size()];
			NVs.toArray(values);
			return new Variant(values);
		}else{
			return null;
		}
	}
	
	/**
	 * Looks the name up in the nearest ancestor's parameter map; a found map with no such name
	 * yields an empty Variant, while no map at all yields null.
	 */
	public static Variant getParam(View view, String paramName){
		return findParam(paramName, getParamMap(view));
	}
	
	/**
	 * intent must not be null. Returns null when there are no extras or the name is absent,
	 * otherwise a Variant wrapping the raw extra value.
	 */
	public static Variant getParamFromIntent(String paramName, Intent intent){
		Variant pv = new Variant();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			Object obj = bundle.get(paramName);
			if(obj != null){
				pv.setObject(obj);
			}else{
				return null;
			}
		}else{
			return null;
		}
		
		return pv;
	}
	
	/**
	 * Null only when there is no map; a missing name gives a fresh empty Variant, so callers can
	 * tell "no page parameters" apart from "parameter not set".
	 */
	private static Variant findParam(String paramName, HashMap pMap){
		if(pMap == null){
			return null;
		}else{
			Variant pValue = (Variant) pMap.get(paramName);
			if(pValue == null){
				pValue = new Variant();
			}
			return pValue;
		}
	}
	
	public static String getEditText(View parent, int id){
		View viewChild = parent.findViewById(id);
		if(viewChild != null && (viewChild instanceof EditText)){
			return ((EditText) viewChild).getText().toString();
		}
		return null;
	}
	
	/**
	 * Walks from the view up through its View ancestors and returns the first HashMap tag stored
	 * under the current state key, or null when the walk leaves the view tree without finding one.
	 */
	private static HashMap getParamMap(View view){
		HashMap pMap = (HashMap) view.getTag(EzApp.instance.getState());
		if(pMap == null){
			ViewParent parent = view.getParent();
			while(parent != null && parent instanceof View){
				pMap = (HashMap) ((View)parent).getTag(EzApp.instance.getState());
				if(pMap == null){
					parent = parent.getParent();
				}else{
					break;
				}
			}
		}
		return pMap;
	}
	
	public static void setVisibility(View parent, int id, int visibility) {
		if (parent != null) {
			View viewChild = parent.findViewById(id);
			if (viewChild != null) {
				viewChild.setVisibility(visibility);
			} else {
				if(debug) Log.e("Tools", "setViewVisibility找不到控件！" + id);
			}
		}
	}
	
	public static void setOnClick(View parent, int id, View.OnClickListener lis) {
		if (parent != null && lis != null) {
			View viewChild = parent.findViewById(id);
			if (viewChild != null) {
				viewChild.setOnClickListener(lis);
			} else {
				if(debug) Log.e("Tools", "setOnClickListener找不到控件！" + id);
			}
		}
	}
	
	/**
	 * Both null and the literal text "null" (any case) are shown as an empty string.
	 */
	public static void setTextOf(View view, int id, String text) {
		if (text == null || text.equalsIgnoreCase("null")) {
			text = "";
		}
		if (view != null) {
			TextView tv = view.findViewById(id);
			if (tv != null) {
				tv.setText(text);
			} else {
				if(debug) Log.e("Tools", "setTextOf找不到控件！" + text);
			}
		}
	}
	
	/**
	 * page_param_names is a comma-separated list; each name is taken from the intent's extras
	 * first and otherwise from src's inherited parameter map, and names found in neither are left
	 * out.
	 */
	public static void saveParams(View src, View target, Intent it){
		if(target != null && it != null){
			HashMap pMap = null;
			if (src != null) {
				pMap = getParamMap(src);
			}
			String pNames = it.getStringExtra("page_param_names");
			HashMap pp = new HashMap();
			if(pNames != null){
				String[] names = pNames.split(",");
				// Not null here, because pNames was itself read from these extras.
				Bundle bundle = it.getExtras();
				for (String name : names) {
					Object obj = bundle.get(name);
					if(obj != null){
						Variant pv = new Variant();
	        			pv.setObject(obj);
						pp.put(name, pv);
					}else if(pMap != null){
						Variant var = (Variant) pMap.get(name);
						if(var != null){
							pp.put(name, var);
						}
					}
				}
			}
			// Only a non-empty map is stored, so a target with no resolved names keeps inheriting
			// its ancestors' parameters.
			if(pp.size() > 0){
				target.setTag(EzApp.instance.getState(), pp);
			}
		}
	}
	
	/**
	 * text holds bindings separated by "~~~", each a "~"-separated spec parsed by ColumnSpec;
	 * every binding is resolved to a Variant and passed, converted to the binding's valueType, to
	 * setProperty.
	 */
	public static void applyBindings(View target, String text, Intent localIntent, Intent intent){
		HashMap pMap = getParamMap(target);
		for (String ks : text.split("~~~")) {
			if(ks == null) continue;
			ks = ks.trim();
			String[] kk = ks.split("~");
			ColumnSpec binding = new ColumnSpec(kk);
			Variant pv = null;
			// Specs with fewer than three parts get no lookup and end up bound to the empty string
			// below.
			if(kk.length >= 3){
				if (binding.isPlain()) {
					// Plain names come from intent when one is given, otherwise from the view's
					// inherited parameter map; indexed names come from localIntent, single ones
					// from EzApp.settings, and anything else binds the literal third part.
					if (intent == null) {
						pv = findParam(binding.viewName, pMap);
					} else {
						pv = getParamFromIntent(binding.viewName, intent);
					}
				} else if (binding.isIndexed()) {
					pv = getParamFromIntent(binding.viewName, localIntent);
				} else if (binding.isSingle()) {
					pv = EzApp.settings.getValue(binding.viewName);
				} else {
					pv = new Variant(kk[2]);
				}
			}
			if(pv == null){
				pv = new Variant("");
			}
			// Value types other than long, Boolean, String, Blob and int are skipped without any
			// call.
			if(binding.valueType == Long.class || binding.valueType == long.class){
				setProperty(target, binding.columnName, binding.methodName, binding.valueType, 
							Long.valueOf(pv.asLong()));
			}else if(binding.valueType == Boolean.class){
				setProperty(target, binding.columnName, binding.methodName, binding.valueType, 
							Boolean.valueOf(pv.asBoolean()));
			}else if(binding.valueType == String.class || binding.valueType == Blob.class){
				setProperty(target, binding.columnName, binding.methodName, binding.valueType, 
							pv.asString());
			}else if(binding.valueType == int.class || binding.valueType == Integer.class){
				setProperty(target, binding.columnName, binding.methodName, binding.valueType, 
							Integer.valueOf(pv.asInt()));
			}
			
		}
	}
	
    public static void setProperty(View view, String columnName, String methodName, 
    								Class<?> typeClass, Object value) {
    	invokeSetter(view, columnName, methodName, new Class[]{typeClass}, new Object[]{value});
    }

    /**
     * Null values are ignored. The parameter type is taken from the value's runtime class, so a
     * reflective setter only matches when it is declared with exactly that class.
     */
    private static void applyValue(View target, String tag, String methodName,
    							   Object value) {
    	if (value == null)
    		return;
    	invokeSetter(target, tag, methodName, new Class[]{value.getClass()}, new Object[]{value});
    }
    
    /**
     * The tag "self" (any case) targets the view itself; any other tag is looked up with
     * findViewWithTag, and no match means nothing happens.
     */
    private static void invokeSetter(View target, String tag, 
    			String methodName, Class[] typeArray, Object[] paramArray){
    	if (target == null)
    		return;
        View view = target;
        if (!"self".equalsIgnoreCase(tag))
            view = target.findViewWithTag(tag);
        if (view == null)
            return;
        
        // The pseudo-setters below are compared without case, but the setTime, setVisible and
        // setChecked prefixes are case-sensitive.
        if("setImg".equalsIgnoreCase(methodName)){
        	PageNavigator.bindImage(view, (String)paramArray[0]);
        }else if("setIntent".equalsIgnoreCase(methodName)){
        	PageNavigator.bindClick(view, (String)paramArray[0]);
        }else if("setLText".equalsIgnoreCase(methodName)){
        	PageNavigator.bindText(view, (String)paramArray[0]);
        }else if("setText_add".equalsIgnoreCase(methodName)){
        	String allText = ((TextView)view).getText().toString();
        	((TextView)view).setText(allText+((String)paramArray[0]));
        }else if("setText".equalsIgnoreCase(methodName)){
        	String text = (String)paramArray[0];
        	if(text == null){
        		text = "";
        	}
        	((TextView)view).setText(text);
        }else if("setTag".equalsIgnoreCase(methodName)){	
        	view.setTag((String)paramArray[0]);
        }else if(methodName.startsWith("setTime")){
        	// The format sits between the eighth character and the final one, so "setTime(HH:mm)"
        	// yields "HH:mm"; an empty format falls back to relative text in setTimeText.
        	String type = methodName.substring(8, methodName.length()-1);
        	setTimeText(((TextView) view),((Long)paramArray[0]).longValue(),type);
        }else if(methodName.startsWith("setVisible")){
        	// Only a true value shows the view; anything else makes it INVISIBLE, which still
        	// keeps its layout space.
        	if(paramArray[0].equals(true)){
        		view.setVisibility(View.VISIBLE);
        	}else{
        		view.setVisibility(View.INVISIBLE);
        	}
        }else if(methodName.startsWith("setChecked")){
        	((CheckBox)view).setChecked((Boolean)paramArray[0]);
        }else{
        	Class viewType = view.getClass();
            Method editor = null;
            
            try {
                // getMethod needs the exact public parameter types, so a lookup with Integer.class
                // does not find a setX(int); a missing method or a throwing call is logged under
                // the tag.
                editor = viewType.getMethod(methodName, typeArray);
                if (editor != null)
                    editor.invoke(view, paramArray);
            } catch (Exception e) {
                Log.e(tag, methodName + "不存在");
            }
        }
    }
	
    public static void setTimeOf(ViewGroup parent, int id, long time){
    	TextView viewChild = parent.findViewById(id);
    	if(viewChild != null){
    		setTimeText(viewChild, time, null);
    	}
    }
    
    public static void setTimeAgo(TextView view, long dt){
    	setTimeText(view, dt,null);
    }
    
    /**
     * Without a format, dt is a past epoch time in milliseconds shown as whole minutes, hours or
     * days ago with the matching suffix: 90 minutes gives 1 hour, 60 stays 60 minutes, and 1500
     * minutes becomes 25 hours and then 1 day.
     */
    public static void setTimeText(TextView view, long dt, String type){
    	if(view != null){
    		if(type == null || type.trim().equalsIgnoreCase("")){
    			String tips = "分钟前";
    			dt = (System.currentTimeMillis()-dt)/DateUtils.MINUTE_IN_MILLIS;
    			if(dt > 60){
    				dt = dt/60;
    				tips = "小时前";
    				if(dt > 24){
    					dt = dt/24;
    					tips = "天前";
    				}
    			}
    			view.setText(dt+tips);
    		}else{
    			Date date = new Date(dt);
    			// With a format, dt is printed as an absolute time in that SimpleDateFormat
    			// pattern.
    			SimpleDateFormat df = new SimpleDateFormat(type);
    			view.setText(df.format(date));
    		}
    	}
    }
    
    /**
     * 根据action处理view
     * @param target
     * @param it
     * for action: ez08.show.set.xxxx
     * @return
     */
    public static boolean handleShowIntent(View target, Intent it){
    	// true means the action was one of the known show actions, even when nothing was applied,
    	// such as an add-text intent with no text.
    	boolean isAction = false;
    	IntentHolder holder = new IntentHolder(it);
        String tag = it.getStringExtra("tag");
        if(holder.isAction("ez08.show.set.img")){
        	String file = it.getStringExtra("file");
        	applyValue(target, tag, "setImg", file);
        	isAction = true;
        }else if(holder.isAction("ez08.show.set.text")){
        	String text = it.getStringExtra("text");
        	applyValue(target, tag, "setText", text == null?"":text);
        	isAction = true;
        }else if(holder.isAction("ez08.show.set.add.text")){
        	String text = it.getStringExtra("text");
        	if(text != null)
        		applyValue(target, tag, "setText_add", text);
        	isAction = true;
        }else if(holder.isAction("ez08.show.set.intent")){
        	String file = it.getStringExtra("file");
        	applyValue(target, tag, "setIntent", file);
        	isAction = true;
        }else if(holder.isAction("ez08.show.set.ltext")){
        	String file = it.getStringExtra("file");
        	applyValue(target, tag, "setLText", file);
        	isAction = true;
        }else if(holder.isAction("ez08.show.set.invoke")){
        	// For the invoke action the method name comes from the "mothod" extra and each
        	// parameter's type is the runtime class of the named extra.
        	String method = it.getStringExtra("mothod");
        	String[] paramNames = it.getStringArrayExtra("param_names");
        	Object[] arrayValue=null;
        	Class[] arrayClass=null;
        	Bundle extra=it.getExtras();
        	if(paramNames!=null){
	        	arrayValue=new Object[paramNames.length];
	        	arrayClass=new Class[paramNames.length];
	        	for (int i = 0; i < paramNames.length; i++) {
	        		arrayValue[i]=extra.get(paramNames[i]);
	        		// A missing parameter aborts the call but still reports the intent as handled.
	        		if(arrayValue[i]==null)
	        			return true;
	        		arrayClass[i]=arrayValue[i].getClass();
				}
        	}
        	invokeSetter(target, tag, method, arrayClass,arrayValue);
        	isAction = true;
        }
    	
    	return isAction;
    }
    
    /**
     * Returns the 16-byte MD5 digest of the whole array.
     */
    public static byte[] md5(byte[] data){
    	MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// update non encrypted data
		digest.update(data);

		return digest.digest();
    }
}
