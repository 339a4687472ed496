/*
 * Loads a table of animated emoticon tags from the assets file dynamic.xml into memory, then
 * renders a message that consists of one such tag as an animated image span. A single lazily
 * created instance fills three maps on construction: tag to drawable resource ID, resource ID to
 * tag, and tag to resource name. convertDynamicToSpan copies the text into a builder and matches
 * it against the tag pattern. It then decodes the GIF with GifOpenHelper into a looping
 * AnimationDrawable and returns the drawables so the caller can drive them. The first-frame
 * variants show only a still first frame, or just report whether the text is a known tag.
 */
package com.ralrovik.ums.onebox.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.utils.ImageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 动画解析
 */
public class DynamicParser {
	public static final String TAG = "DynamicParser";
	/** 定义动画的大小 **/
	private static final int DYNAMIC_SIZE = ImageUtil.dip2px(RalroVikDroid.getContext(), 80.0F);

	private static DynamicParser mParser = null;

	/**
	 * Tag text to drawable resource ID. This is the lookup that decides whether a tag is rendered.
	 */
	private HashMap<String, Integer> dynamicMap = new HashMap<String, Integer>();

	/** 动画标签对应gif名 <"[gyyx-biakong]", "gyyx-biakong"> */
	private HashMap<String, String> dynamicMap2 = new HashMap<String, String>();
	
	/**
	 * Resource ID to tag text. If two tags name the same drawable, the later one wins.
	 */
	private HashMap<Integer, String> dynamicMap1 = new HashMap<Integer, String>();

	private DynamicParser(Context mContext) {
		// 初始化定义好的情景信息
		initDynamic(mContext);
	}

	/** 获得解析动画类 **/
	public static DynamicParser getInstance(Context mContext) {
		// The first caller's context builds the tables, and contexts passed later are ignored.
		if (mParser == null) {
			mParser = new DynamicParser(mContext);
		}
		return mParser;
	}

	/** 获得动画标签文本 <资源ID, [gyyx-biakong]> */
	public HashMap<Integer, String> getDynamicMap1() {
		return dynamicMap1;
	}

	/** 动画标签名所对应的GIF资源名 <"[gyyx-biakong]", "gyyx-biakong"> */
	public HashMap<String, String> getDynamicMap2() {
		return dynamicMap2;
	}
	
	/**
	 * 初始化动画，资源存储到内存中
	 */
	public void initDynamic(Context context) {

		long time = System.currentTimeMillis();
		// Parsing runs only while the ID map is empty, so later calls skip reloading. If the file
		// yields no entries, each call reads it again.
		if (dynamicMap.size() == 0) {
			String dynamicType = "drawable";
			HashMap<String, Integer> dynamic = null;
			HashMap<Integer, String> dynamic1 = null;
			HashMap<String, String> dynamic2 = null;
			Resources resources = context.getResources();
			String packageName = context.getPackageName();
			InputStream stream = null;
			try {
				XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
				XmlPullParser xmlpull = xppf.newPullParser();
				stream = context.getAssets().open("dynamic.xml");
				xmlpull.setInput(stream, "UTF-8"); // dynamic.xml
				int eventCode = xmlpull.getEventType();
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
					case XmlPullParser.END_DOCUMENT:
						Log.d(TAG, "parse emoticon complete");
						break;
					case XmlPullParser.START_TAG:
						// A key element whose text is dynamic selects the three maps as targets,
						// and every e element depends on such a key appearing before it.
						if (xmlpull.getName().equals("key")) {
							String type = xmlpull.nextText();
							if ("dynamic".equals(type)) {
								dynamic = dynamicMap;
								dynamic1 = dynamicMap1;
								dynamic2 = dynamicMap2;
							} else {
								Log.w(TAG, "initEmoticon:type is error");
							}
						}
						if (xmlpull.getName().equals("e")) {
							
							/** 获取资源名  gif */
							String defType = xmlpull.getAttributeValue(null, "k");
							/** 获取标签文本 */
							String name = xmlpull.nextText();
							/** 得到资源ID */
							Integer res_int = resources.getIdentifier(defType,
									dynamicType, packageName);

							/** 文本标签对应表情的ID */
							dynamic.put(name, res_int);
							/** 表情的ID对应的标签文本 */
							dynamic1.put(res_int, name);
							/** 文本标签对应表情的 名字 */
							dynamic2.put(name, defType);
						}
						break;
					default:
						break;
					}
					// nextText leaves the parser on the element's end tag, so next moves on from
					// there.
					eventCode = xmlpull.next();
				}
			} catch (Exception e) {
				// Any failure stops parsing but keeps the entries read so far.
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		long time1 = System.currentTimeMillis();
		Log.d(TAG, "initDynamic:" + (time1 - time));
	}

	public List<AnimationDrawable> convertDynamicToSpan(String text,
			Context mContext, SpannableStringBuilder builder) {
		
		List<AnimationDrawable> dynamicList = null;
		
		if (text != null && text.length() > 0) {
			
			/** 将整串文字插入文本输入面板 */
			builder.insert(0, text);

			// The text was inserted at index 0, so match offsets within text are also valid
			// offsets in builder for the spans.
			dynamicList = parseDynamic(builder, text, mContext);
		}
		
		// Null, not an empty list, when text is empty or holds no tag.
		return dynamicList;
	}

	/**
	 * 根据动画名称获得对应的gif资源名称
	 * @param dynamicString 动画名称
	 */
	public String getGifNameByString(String dynamicString){
		
		return dynamicMap2.get(dynamicString);
	}
	
	/**
	 * 处理表情图片
	 */
	private List<AnimationDrawable> parseDynamic(SpannableStringBuilder builder,
			String text, Context mContext) {
		/** 动画正则表达式的编译 */
		Pattern smilePtn = Pattern.compile("^\\[/\\w{1,10} ??\\w{1,10}\\]$");
		
		/** 创建动画正则表达式的匹配实例 */
		Matcher smileMc = smilePtn.matcher(text);
		
		/** 查看文本中是否含有符合正则表达式的字符串标签 */
		boolean mFound = smileMc.find();

		Resources resource = mContext.getResources();
		List<AnimationDrawable> dynamicList = null;
		/** 如果找到符合正则表达式的字符串标签 */
		if (mFound) {
			// The first find only tests for a match, and reset rewinds the matcher so the loop
			// sees that match again.
			dynamicList = new ArrayList<AnimationDrawable>();
			
			/** 将匹配实例重置 */
			smileMc = smileMc.reset();
			
			// The pattern is anchored at both ends, so it matches only a text that is a single
			// tag: a bracket, a slash and two to twenty word characters, optionally split by one
			// space, as in [/ab cd]. The loop then runs once.
			while (smileMc.find()) {
				int start = smileMc.start();
				int end = smileMc.end();
				/** 将标签文本替换成gif图片 */
				AnimationDrawable drawable = setDynamicSpan(builder, text, start, end, resource);
				
				if(null != drawable){
					dynamicList.add(drawable);
				}

			}
		}
		return dynamicList;
	}

	/**
	 * Looks up the whole text rather than the matched range, and returns the built drawable, or
	 * null when the tag has no resource ID.
	 */
	private AnimationDrawable setDynamicSpan(SpannableStringBuilder builder,
			String text, int start, int end, Resources resource) {
		
		/** 得到文本标签对应资源的ID  获取*/
		Integer resId = dynamicMap.get(text);
		
		/** 找到对应资源文件 */
		if (resId != null) {
			
			/** 创建一个动画 */
			AnimationDrawable animationDrawable = new AnimationDrawable();

			/** 动画资源帮助工具类 */
			GifOpenHelper gHelper = new GifOpenHelper();
			
			/** 读取流 ,得到对应文件 */
			gHelper.read(resource.openRawResource(resId));
			
			/** gif动画第一帧 */
			BitmapDrawable bitDrawable = new BitmapDrawable(gHelper.getImage());
			
			/** 设置动画边界的大小 */
			bitDrawable.setBounds(0, 0, DYNAMIC_SIZE,
					DYNAMIC_SIZE);
			
			/** 添加帧到动画,并且设置睡眠时间 */
			animationDrawable.addFrame(bitDrawable, gHelper.getDelay(0));
			
			/** 动画帧数大于1 ==>  gif图片 */
			for (int index = 1; index < gHelper.getFrameCount(); index++) {
				
				// Frame 0 comes from getImage and each later frame from nextBitmap, each shown for
				// its own delay from the GIF. A single-frame GIF yields a one-frame animation.
				BitmapDrawable bitmapDrawable = new BitmapDrawable(
						gHelper.nextBitmap());
				
				// Every frame and the whole animation use the same square of 80 dp in pixels,
				// whatever the GIF's own size.
				bitmapDrawable.setBounds(0, 0, DYNAMIC_SIZE,
						DYNAMIC_SIZE);
				
				animationDrawable.addFrame(bitmapDrawable,
						gHelper.getDelay(index));
			}
			
			/** 设置动画边界的大小 */
			animationDrawable.setBounds(0, 0, DYNAMIC_SIZE,
					DYNAMIC_SIZE);
			
			/** 是否仅播放一次 */
			animationDrawable.setOneShot(false);
			
			/** 独立的图像跨越 */
			ImageSpan imageSpan = new ImageSpan(animationDrawable,
					ImageSpan.ALIGN_BASELINE);
			
			/** 将表情添加到文本编辑区 */
			builder.setSpan(imageSpan, start, end,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			
			// The animation loops because one-shot is off. It is returned to the caller, which has
			// to start it, since nothing here calls start.
			animationDrawable.invalidateSelf();
			
			return animationDrawable;
			
		} else {
			String temp = dynamicMap1.get(text);
			if (temp != null){
				builder.replace(start, end, temp);
			}
			return null;
		}
	}

	/**
	 * Same lookup as setDynamicSpan, but sets a still span of the GIF's first frame only. Returns
	 * true when a span was set.
	 */
	private boolean setDynamicFiretFrametoSpan(SpannableStringBuilder builder,
			String text, int start, int end, Resources resource) {
		boolean flag = false;
		Integer resId = dynamicMap.get(text);
		if (resId == null) {
			String temp = dynamicMap1.get(text);
			if (temp != null)
				builder.replace(start, end, temp);
		} else {
			GifOpenHelper gHelper = new GifOpenHelper();
			gHelper.read(resource.openRawResource(resId));
			BitmapDrawable bitDrawable = new BitmapDrawable(gHelper.getImage());
			bitDrawable.setBounds(0, 0, DYNAMIC_SIZE, DYNAMIC_SIZE);
			ImageSpan imageSpan = new ImageSpan(bitDrawable,
					ImageSpan.ALIGN_BASELINE);
			builder.setSpan(imageSpan, start, end,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			flag = true;

		}
		return flag;
	}

	/**
	 * Reports only whether text is a known tag, and does not use the offsets or resources.
	 */
	private boolean setDynamicFiretFrametoSpan(String text, int start, int end,
			Resources resource) {
		Integer resId = dynamicMap.get(text);
		return resId != null;
	}

	/**
	 * 处理表情图片的第一帧
	 */
	private boolean parseDynamicFirstFrame(SpannableStringBuilder builder,
			String text, Context mContext) {
		Pattern smilePtn = Pattern.compile("^\\[/\\w{1,10} ??\\w{1,10}\\]$");
		Matcher smileMc = smilePtn.matcher(text);
		boolean mFound = smileMc.find();

		Resources resource = mContext.getResources();
		boolean flag = false;
		if (mFound) {
			smileMc = smileMc.reset();
			while (smileMc.find()) {
				int start = smileMc.start();
				int end = smileMc.end();

				// flag keeps the result of the last match, which with the anchored pattern is the
				// only one.
				flag = setDynamicFiretFrametoSpan(builder, text, start, end,
						resource);

			}
		}
		return flag;
	}

	/**
	 * 处理表情图片的第一帧
	 */
	private boolean parseDynamicFirstFrame(String text, Context mContext) {
		Pattern smilePtn = Pattern.compile("^\\[/\\w{1,10} ??\\w{1,10}\\]$");
		Matcher smileMc = smilePtn.matcher(text);
		boolean mFound = smileMc.find();

		Resources resource = mContext.getResources();
		boolean flag = false;
		if (mFound) {
			smileMc = smileMc.reset();
			while (smileMc.find()) {
				int start = smileMc.start();
				int end = smileMc.end();

				flag = setDynamicFiretFrametoSpan(text, start, end, resource);

			}
		}
		return flag;
	}

	public boolean convertDynamicFirstFrameToSpan(String text,
			Context mContext, SpannableStringBuilder builder) {
		boolean flag = false;
		if (text != null && text.length() > 0) {
			// As in convertDynamicToSpan, inserting at index 0 keeps match offsets aligned with
			// builder.
			builder.insert(0, text);
			flag = parseDynamicFirstFrame(builder, text, mContext);
		}
		return flag;
	}

	/**
	 * Changes no text and returns true only when the whole text is a tag present in the ID map.
	 */
	public boolean convertDynamicFirstFrameToSpan(String text, Context mContext) {
		boolean flag = false;
		if (text != null && text.length() > 0) {
			flag = parseDynamicFirstFrame(text, mContext);
		}
		return flag;
	}

}
