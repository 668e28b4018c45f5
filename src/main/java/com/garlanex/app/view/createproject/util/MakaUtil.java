/*
 * Static helpers that move page data between the web layout and the device. Sizes are scaled by
 * SIZE. Numbers, booleans, alpha and colors are parsed leniently, with fallbacks instead of
 * exceptions. Gravity, text-to-html and picid-to-URL conversions go both ways. SIZE is shared
 * mutable state, so every size conversion depends on it having been set for the current screen.
 */
package com.garlanex.app.view.createproject.util;

import android.graphics.Color;
import android.os.Environment;
import android.view.Gravity;

import com.garlanex.app.util.network.ApiUrls;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编辑器工具类：网页尺寸与本机像素的换算、颜色、对齐方式、文字与html的互转、图片地址与picid的互转
 */
public class MakaUtil {

	/**
	 * 网页中页面的宽度
	 */
	public static final double WEB_WIDTH = 640;

	/**
	 * 网页中页面的高度
	 */
	public static final double WEB_HEIGHT = 1008;

	/**
	 * 本机像素与网页尺寸的比例（本机宽度/640），编辑界面打开时重新计算
	 */
	public static double SIZE = 1;

	/**
	 * Captures everything between the parentheses of rgb(...) or rgba(...); getColor splits it on
	 * commas.
	 */
	private static final Pattern RGBA = Pattern.compile("rgba?\\(([^)]*)\\)");

	/**
	 * 编辑页面显示的宽度，保持网页640:1008的宽高比
	 */
	public static double getProjectShowWidth(double projectHeight) {
		// A shown height of 1512 gives a width of 1512 * 640 / 1008 = 960.
		return projectHeight * WEB_WIDTH / WEB_HEIGHT;
	}

	/**
	 * 本机像素与网页尺寸的比例
	 */
	public static double getProjectSize(double projectWidth, double projectHeight) {
		// Taking the smaller ratio keeps the page inside both bounds: a 1080x1920 area gives
		// min(1.6875, 1.905) = 1.6875.
		return Math.min(projectWidth / WEB_WIDTH, projectHeight / WEB_HEIGHT);
	}

	/**
	 * 网页尺寸（如"120"、"120px"）换算为本机像素
	 */
	public static double getWebToNativeSize(String size) {
		// A web size of "120px" with SIZE 1.6875 becomes 202.5.
		return getFloat(size) * SIZE;
	}

	public static double getWebToNativeSize(double size) {
		return size * SIZE;
	}

	/**
	 * 解析数字，可带"px"、"deg"、"%"等单位，无法解析时返回0
	 */
	public static float getFloat(String value) {
		if (value == null) {
			return 0;
		}
		String val = value.trim().toLowerCase(Locale.ENGLISH);
		int end = 0;
		// Only the leading run of digits, signs and dots is kept, which cuts off units: " -12.5PX
		// " becomes "-12.5"; signs and dots are accepted anywhere in that run, so "1.2.3" reaches
		// parseFloat and ends as 0 below.
		while (end < val.length() && ("+-.".indexOf(val.charAt(end)) >= 0 || Character.isDigit(val.charAt(end)))) {
			end++;
		}
		try {
			// An empty prefix, as from "abc", also throws NumberFormatException and yields 0.
			return Float.parseFloat(val.substring(0, end));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 解析整数，小数部分舍去，无法解析时返回0
	 */
	public static int getInteger(String value) {
		// The cast truncates toward zero: "-3.7" gives -3.
		return (int) getFloat(value);
	}

	/**
	 * "true"或"1"为真
	 */
	public static boolean getBoolean(String value) {
		// Values are trimmed and "true" is matched case-insensitively, so " TRUE " is true while
		// "yes" or "2" are false.
		return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
	}

	/**
	 * 旋转角度，如"30"、"30deg"
	 */
	public static float getRote(String rote) {
		return getFloat(rote);
	}

	/**
	 * 透明度，范围0-1；为空或无法解析时为1（不透明），大于1时按百分比处理
	 */
	public static float getAlpha(String opacity) {
		if (opacity == null || opacity.trim().length() == 0) {
			return 1f;
		}
		float alpha;
		try {
			// Unlike getFloat, no units are stripped: "50%" fails to parse and counts as opaque.
			alpha = Float.parseFloat(opacity.trim());
		} catch (NumberFormatException e) {
			return 1f;
		}
		// Values above 1 are read as percent: "50" gives 0.5, while "150" gives 1.5 and is capped
		// to 1 at the end.
		if (alpha > 1f) {
			alpha = alpha / 100f;
		}
		if (alpha < 0f) {
			alpha = 0f;
		}
		return Math.min(alpha, 1f);
	}

	/**
	 * 解析颜色："#RGB"、"#RRGGBB"、"#AARRGGBB"、"rgb(r,g,b)"、"rgba(r,g,b,a)"；无法解析时为透明
	 *
	 * @param color   颜色
	 * @param opacity 控件的透明度（由控件自身的alpha体现，这里不再叠加）
	 */
	public static int getColor(String color, String opacity) {
		if (color == null) {
			return Color.TRANSPARENT;
		}
		String value = color.trim().toLowerCase(Locale.ENGLISH);
		if (value.length() == 0 || "transparent".equals(value) || "none".equals(value)) {
			return Color.TRANSPARENT;
		}
		Matcher matcher = RGBA.matcher(value);
		// find() matches anywhere in the string, so the rgb/rgba form is tried before any hex
		// parsing.
		if (matcher.find()) {
			String[] parts = matcher.group(1).split(",");
			if (parts.length < 3) {
				return Color.TRANSPARENT;
			}
			int r = clamp(Math.round(getFloat(parts[0])));
			int g = clamp(Math.round(getFloat(parts[1])));
			int b = clamp(Math.round(getFloat(parts[2])));
			int a = 255;
			if (parts.length > 3) {
				// Alpha goes through getAlpha and is then scaled to 0-255: "0.5" gives
				// round(127.5) = 128.
				a = clamp(Math.round(getAlpha(parts[3]) * 255));
			}
			return Color.argb(a, r, g, b);
		}
		// Bare hex such as "ff0000" gets the leading "#" that Color.parseColor needs.
		if (!value.startsWith("#")) {
			value = "#" + value;
		}
		if (value.length() == 4) {
			// Three-digit shorthand doubles each digit: "#abc" becomes "#aabbcc".
			value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3);
		}
		try {
			// With a leading "#", parseColor accepts six or eight hex digits; other lengths throw
			// and end as transparent.
			return Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			return Color.TRANSPARENT;
		}
	}

	/**
	 * 颜色的r、g、b、a分量（0-255）
	 */
	public static float[] getColorRGBA(String color) {
		// A parse failure yields transparent, so all four components are 0.
		int c = getColor(color, "");
		return new float[] { Color.red(c), Color.green(c), Color.blue(c), Color.alpha(c) };
	}

	/**
	 * 颜色转为网页使用的字符串，如"rgba(255,0,0,0.5)"
	 */
	public static String getColorARGBString(int color) {
		// Alpha is rounded to two decimals: 128 gives 0.50196, rounded to 0.5 and written "0.5";
		// 255 gives 1.0, which the integer check below writes as "1".
		float alpha = Math.round(Color.alpha(color) / 255f * 100f) / 100f;
		String a = alpha == (int) alpha ? String.valueOf((int) alpha) : String.valueOf(alpha);
		return "rgba(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + "," + a + ")";
	}

	/**
	 * 图库文字颜色转为文字控件的颜色，缺少"#"的十六进制颜色补上"#"
	 */
	public static String dealFontColor(String fontColor) {
		if (fontColor == null) {
			return "";
		}
		String value = fontColor.trim();
		// Only 3 to 8 hex digits with no "#" or "rgb" prefix get a "#": "ff0000" becomes
		// "#ff0000", while "red" stays as it is.
		if (value.length() != 0 && !value.startsWith("#") && !value.toLowerCase(Locale.ENGLISH).startsWith("rgb")
				&& value.matches("[0-9a-fA-F]{3,8}")) {
			value = "#" + value;
		}
		return value;
	}

	/**
	 * 对齐方式字符串转为Gravity："left"、"center"、"right"、"top"、"middle"、"bottom"
	 */
	public static int getGravity(String align) {
		if (align == null) {
			return Gravity.NO_GRAVITY;
		}
		switch (align.trim().toLowerCase(Locale.ENGLISH)) {
			case "left":
			// "justify" has no Gravity counterpart and is mapped to left.
			case "justify":
				return Gravity.LEFT;
			case "center":
				return Gravity.CENTER_HORIZONTAL;
			case "right":
				return Gravity.RIGHT;
			case "top":
				return Gravity.TOP;
			case "middle":
				return Gravity.CENTER_VERTICAL;
			case "bottom":
				return Gravity.BOTTOM;
			default:
				return Gravity.NO_GRAVITY;
		}
	}

	/**
	 * 水平对齐的Gravity转为网页的textalign
	 */
	public static String getGravity(int gravity) {
		// Masking drops the vertical bits and the relative flag, so CENTER gives "center", START
		// gives "left" and END gives "right".
		switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				return "center";
			case Gravity.RIGHT:
				return "right";
			default:
				return "left";
		}
	}

	/**
	 * 输入的文字转为保存用的html：每行一个段落，特殊字符转义
	 */
	public static String setDataModelTextToHtml(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder html = new StringBuilder();
		// The -1 limit keeps trailing empty lines: "a\n" yields "<p>a</p><p></p>", and getHtml
		// turns that back into "a\n".
		String[] lines = text.split("\n", -1);
		for (String line : lines) {
			html.append("<p>").append(escapeHtml(line)).append("</p>");
		}
		return html.toString();
	}

	/**
	 * 保存的html转为显示和编辑用的文字：段落和换行变为"\n"，去掉其它标签并还原转义字符
	 */
	public static String getHtml(String html) {
		if (html == null) {
			return "";
		}
		// A closing paragraph or div tag followed by an opening one becomes a single newline, <br>
		// variants become newlines, and all other tags are stripped, so "<p>a</p><p>b</p>" gives
		// "a\nb".
		String text = html.replaceAll("(?i)<br\\s*/?>", "\n")
				.replaceAll("(?i)</(p|div)>\\s*<(p|div)[^>]*>", "\n")
				.replaceAll("<[^>]*>", "");
		return unescapeHtml(text);
	}

	/**
	 * 图片地址转为picid：去掉图片服务器的前缀，其它地址不变
	 */
	public static String getPicId(String url) {
		if (url == null) {
			return "";
		}
		String imageHostPath = ApiUrls.imageHostPath;
		String imageHost = ApiUrls.imageHost;
		// imageHostPath is tried before imageHost; null or empty prefixes are skipped because
		// startsWith("") would match every URL.
		if (imageHostPath != null && imageHostPath.length() != 0 && url.startsWith(imageHostPath)) {
			return url.substring(imageHostPath.length());
		}
		if (imageHost != null && imageHost.length() != 0 && url.startsWith(imageHost)) {
			return url.substring(imageHost.length());
		}
		return url;
	}

	/**
	 * 上传后的文件名（picid）转为图片地址
	 */
	public static String getImageUrl(String fileKey) {
		if (fileKey == null || fileKey.length() == 0) {
			return "";
		}
		// Absolute http and https URLs pass through; anything else is treated as a key under
		// imageHost.
		if (fileKey.startsWith("http://") || fileKey.startsWith("https://")) {
			return fileKey;
		}
		return ApiUrls.imageHost + fileKey;
	}

	/**
	 * 编辑页面截图的保存目录，无法创建时返回空字符串
	 */
	public static String getEditScreenPath() {
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Maka/editScreen");
		// If mkdirs fails the directory is missing, which is reported as an empty string that
		// callers must check.
		if (!dir.exists() && !dir.mkdirs()) {
			return "";
		}
		return dir.getPath();
	}

	private static int clamp(int value) {
		// Keeps color components within 0-255: "rgb(300,-5,0)" gives 255, 0, 0.
		return Math.max(0, Math.min(255, value));
	}

	private static String escapeHtml(String text) {
		// & is escaped first so the entities added after it are not escaped again; each pair of
		// spaces becomes " &nbsp;" so runs of spaces keep their width in HTML, e.g. three spaces
		// give " &nbsp; ".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("  ", " &nbsp;");
	}

	private static String unescapeHtml(String text) {
		// Numeric entities are decoded first: "&#65;" and "&#x41;" both give "A"; a code that does
		// not parse, or is not a valid code point, becomes "?".
		Matcher matcher = Pattern.compile("&#(x?[0-9a-fA-F]+);").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String code = matcher.group(1);
			int c;
			try {
				c = code.startsWith("x") ? Integer.parseInt(code.substring(1), 16) : Integer.parseInt(code);
			} catch (NumberFormatException e) {
				c = '?';
			}
			// quoteReplacement keeps a decoded "$" or "\" from being read as a group reference by
			// appendReplacement.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(Character.isValidCodePoint(c) ? new String(Character.toChars(c)) : "?"));
		}
		matcher.appendTail(sb);
		// &amp; is replaced last, so "&amp;lt;" becomes the text "&lt;" instead of "<".
		return sb.toString().replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}
}
