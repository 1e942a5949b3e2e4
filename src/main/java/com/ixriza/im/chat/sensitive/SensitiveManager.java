/*
 * Finds and masks banned words using a character trie built from a UTF-8 word file with one word
 * per line. init fills the trie once. getSensitiveWord scans text through checkSensitiveWord to
 * collect matches, and the replace methods then overwrite every case-insensitive occurrence of
 * each found word with an equal-length run of mask characters. Matching ignores case because words
 * are lowercased on insert and the text is lowercased on lookup. Before a trie exists, lookups
 * find nothing and the replace methods return the input unchanged.
 */
package com.ixriza.im.chat.sensitive;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * 敏感字处理类：将敏感词放到多级哈希Map里。
 * <ul>
 *     <li>1、初始化敏感词：本地读取当前敏感词文本</li>
 *     <li>2、读取一个敏感词；</li>
 *     <li>3、检查一个敏感词逻辑；</li>
 *     <li>4、过滤功能，并将不能发送的敏感词返回</li>
 * </ul>
 */
public class SensitiveManager {
    /**
     * Root of the trie. Each level maps a Character to the next-level HashMap, and every node also
     * holds the key "isEnd": "1" when a word ends there, "0" otherwise.
     */
    private ConcurrentHashMap sensitiveWordMap;
    private static SensitiveManager instance = null;
    /*
     * 最小匹配规则
     */
    public static final int MinMatchTYpe = 1;
    /*
     * 最大匹配规则
     */
    public static final int MaxMatchType = 2;
    /*
     * 屏蔽字符
     */
    private final static char maskChar = '*';

    /**
     * 初始化敏感词库
     *
     * @param sensFilePath
     */
    public void init(String sensFilePath) {
        String log = "sensFilePath=" + sensFilePath;
        if (TextUtils.isEmpty(sensFilePath)) {
            return;
        }
        // The trie is built only once; later calls ignore the new path while the trie is
        // non-empty.
        if (sensitiveWordMap == null || sensitiveWordMap.isEmpty()) {
            Set<String> wordList = new HashSet<>();
            // 读取敏感词库
            InputStreamReader read = null;
            try {
                read = new InputStreamReader(new FileInputStream(sensFilePath), "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(read);
                String txt;
                // Each line is one word. The HashSet drops duplicate lines, and words read before
                // a failure are still added below.
                while ((txt = bufferedReader.readLine()) != null) {
                    wordList.add(txt);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (read != null) {
                    try {
                        read.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // 初始化敏感词库Map
            addSensitiveWordMap(wordList);
        }
    }

    /**
     * Returns a two-element list: the masked text first, then the found words joined by commas
     * (for example "bad,worse"), or an empty string when nothing matched. Word order follows the
     * HashSet and is not fixed.
     */
    public List<Object> replaceSensitiveWords(String str) {
        List<Object> resultData = new ArrayList<>();
        // 获取所有的敏感词
        Set<String> sensitiveWordList = getSensitiveWord(str, MaxMatchType);
        //遍历敏感词库
        Iterator<String> iterator = sensitiveWordList.iterator();
        StringBuffer stringBuffer = new StringBuffer();
        while (iterator.hasNext()) {
            String word = iterator.next();
            stringBuffer.append(word).append(",");
            String replaceString = getReplaceChars(maskChar, word.length());// 将敏感词变成等长的*号
            // Pattern.quote makes regex characters in a word match literally. CASE_INSENSITIVE
            // masks every casing of the word, not only the one found.
            str = Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE).matcher(str).replaceAll(replaceString);
        }
        if (stringBuffer.length() > 0) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        resultData.add(str);// 返回过滤字符串
        resultData.add(stringBuffer.toString());// 返回过滤的关键字
        return resultData;
    }

    public boolean contains(String txt, int matchType) {
        if (sensitiveWordMap != null && !sensitiveWordMap.isEmpty()) {
            boolean flag = false;

            // Every start position is checked even after a hit, so the loop always scans the whole
            // text.
            for (int i = 0; i < txt.length(); ++i) {
                int matchFlag = this.checkSensitiveWord(txt, i, matchType);
                if (matchFlag > 0) {
                    flag = true;
                }
            }

            return flag;
        } else {
            return false;
        }
    }

    public boolean contains(String txt) {
        boolean flag = this.contains(txt, MaxMatchType);
        return flag;
    }

    public static SensitiveManager getInstance() {
        if (instance == null) {
            synchronized (SensitiveManager.class) {
                if (instance == null) {
                    instance = new SensitiveManager();
                }
            }
        }
        return instance;
    }

    private void addSensitiveWordMap(Set<String> sensitiveWordList) {
        // Replaces any existing trie as a whole; words that share a prefix share nodes.
        this.sensitiveWordMap = new ConcurrentHashMap(sensitiveWordList.size());

        // 初始化map
        Iterator<String> iterator = sensitiveWordList.iterator();
        String word;
        Map nowMap;
        Map newWorMap;
        while (iterator.hasNext()) {
            // Words are stored lowercase so that the lowercased text in checkSensitiveWord can
            // match them.
            word = iterator.next().toLowerCase();
            nowMap = this.sensitiveWordMap;

            for (int i = 0; i < word.length(); ++i) {
                char keyChar = word.charAt(i);
                Object tempMap = nowMap.get(keyChar);
                if (tempMap != null) {
                    nowMap = (Map) tempMap;
                } else {
                    newWorMap = new HashMap();
                    newWorMap.put("isEnd", "0");
                    // Keys are autoboxed chars, matching the autoboxed char used for lookup in
                    // checkSensitiveWord.
                    nowMap.put(keyChar, newWorMap);
                    nowMap = newWorMap;
                }

                // Marks the word's last node as an end. A node first created as an interior node
                // can be marked here; for example, adding "ab" after "abc" marks the existing "b"
                // node.
                if (i == word.length() - 1) {
                    nowMap.put("isEnd", "1");
                }
            }
        }
    }

    public Set<String> getSensitiveWord(String txt, int matchType) {
        Set<String> sensitiveWordList = new HashSet();
        if (this.sensitiveWordMap == null) {
            return sensitiveWordList;
        }
        for (int i = 0; i < txt.length(); ++i) {
            int length = this.checkSensitiveWord(txt, i, matchType);
            // Matches are cut from the original text, so they keep its casing. The index then
            // skips past the match, so overlapping hits are not reported.
            if (length > 0) {
                sensitiveWordList.add(txt.substring(i, i + length));
                // For example, a 3-character match at i=2 sets i to 4, and the loop increment
                // resumes the scan at 5.
                i = i + length - 1;
            }
        }
        return sensitiveWordList;
    }

    public Set<String> getSensitiveWord(String txt) {
        if (sensitiveWordMap == null) {
            return new HashSet();
        }
        Set<String> sensitiveWord = this.getSensitiveWord(txt, MaxMatchType);
        return sensitiveWord;
    }

    /**
     * Walks the trie from beginIndex and returns the length of the matched word, or 0. With words
     * "ab" and "abc" and text "xabcd" at beginIndex 1, MinMatchTYpe stops at "ab" and returns 2.
     * MaxMatchType keeps going and returns 3, and the walk ends at "d", which has no child node.
     */
    private int checkSensitiveWord(String txt, int beginIndex, int matchType) {

        Map nowMap = this.sensitiveWordMap;
        txt = txt.toLowerCase();
        int matchFlag = 0;
        int endLength = 0;
        boolean flag = false;

        for (int i = beginIndex; i < txt.length(); ++i) {
            char word = txt.charAt(i);
            nowMap = (Map) nowMap.get(word);
            if (nowMap != null) {
                ++matchFlag;
                if ("1".equals(nowMap.get("isEnd"))) {
                    flag = true;
                    // Remembers the longest complete word so far, so a longer prefix that ends
                    // without completing a word still returns the last full match.
                    endLength = matchFlag;
                    if (MinMatchTYpe == matchType) {
                        break;
                    }
                }
            } else {
                break;
            }
        }
        return flag ? endLength : 0;
    }

    public String replaceSensitiveWord(String str, char replace) {
        String finalStr = replaceSensitiveWord(str, replace, MaxMatchType);
        return finalStr;
    }

    /**
     * Uses maximum matching and the '*' mask.
     */
    public String replaceSensitiveWord(String str) {
        return replaceSensitiveWord(str, MaxMatchType);
    }

    private String replaceSensitiveWord(String str, int matchType) {
        if (sensitiveWordMap == null) {
            return str;
        }
        // 获取所有的敏感词
        Set<String> sensitiveWordList = getSensitiveWord(str, matchType);
        //遍历敏感词库

        Iterator<String> iterator = sensitiveWordList.iterator();
        while (iterator.hasNext()) {
            String word = iterator.next();
            String replaceString = getReplaceChars(maskChar, word.length());// 将敏感词变成等长的*号
            str = Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE).matcher(str).replaceAll(replaceString);
        }
        return str;
    }

    private String replaceSensitiveWord(String str, char replace, int matchType) {

        if (sensitiveWordMap == null) {
            return str;
        }
        // 获取所有的敏感词
        Set<String> sensitiveWordList = getSensitiveWord(str, matchType);
        String replaceString;
        // The loop header does the replacement. The body reads the next word, then the update
        // clause masks every occurrence of it with the caller's replace character.
        for (Iterator iterator = sensitiveWordList.iterator(); iterator.hasNext(); str = Pattern.compile(Pattern.quote(replaceString), Pattern.CASE_INSENSITIVE).matcher(str).replaceAll(getReplaceChars(replace, replaceString.length()))) {
            replaceString = (String) iterator.next();
        }
        return str;
    }

    /**
     * Builds a mask of the given length; for example, ('*', 4) gives "****". A length of 0 or less
     * still yields one character.
     */
    private String getReplaceChars(char replace, int length) {
        StringBuilder resultReplace = new StringBuilder(String.valueOf(replace));

        for (int i = 1; i < length; ++i) {
            resultReplace.append(replace);
        }
        return resultReplace.toString();
    }

}
