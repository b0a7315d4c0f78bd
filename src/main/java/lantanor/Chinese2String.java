package lantanor;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音, used to search the user list.
 */
public class Chinese2String
{
	private static final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();
	static
	{
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	// "张三abc" gives "zhangsanabc": each Chinese character becomes its first reading, anything
	// else is kept, lower-cased.
	public static String getV2Pinyin(String str)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray())
		{
			String[] py = null;
			try
			{
				py = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			}
			catch (BadHanyuPinyinOutputFormatCombination e)
			{
				// not thrown for the format above
			}
			if (py != null && py.length > 0)
				sb.append(py[0]);
			else
				sb.append(Character.toLowerCase(c));
		}
		return sb.toString();
	}
}
