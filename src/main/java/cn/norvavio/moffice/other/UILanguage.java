/*
 * Lists the interface languages as enum constants, whose order gives each one the number written
 * beside it, from unknown at 0 to Burma at 46.
 */
package cn.norvavio.moffice.other;

public enum UILanguage {
	/**
	 * ordinal() matches the trailing numbers only while this order holds; inserting or reordering
	 * constants shifts every later value, so new languages belong at the end.
	 */
	UILanguage_unknown, // 0
	UILanguage_english, // 1
	UILanguage_chinese, // 2
	UILanguage_japan, // 3
	UILanguage_taiwan, // 4
	UILanguage_hongkong, // 5
	UILanguage_germany, // 6
	UILanguage_french, // 7
	UILanguage_russian, // 8
	UILanguage_swedish, // 9
	UILanguage_PT_BR, // 10
	UILanguage_PT_EU, // 11
	UILanguage_korean, // 12
	UILanguage_spanish_eu, // 13
	UILanguage_spanish, // 14
	UILanguage_italian, // 15
	UILanguage_Serbian, // 16
	UILanguage_Bosnian, // 17
	UILanguage_Macedonian, // 18
	UILanguage_Bulgarian, // 19
	UILanguage_Ukrainian, // 20
	UILanguage_Greek, // 21
	UILanguage_Norwegian, // 22
	UILanguage_Danish, // 23
	UILanguage_Czech, // 24
	UILanguage_Hungarian, // 25
	UILanguage_Slovak, // 26
	UILanguage_Polish, // 27
	UILanguage_Romanian, // 28
	UILanguage_Finnish, // 29
	UILanguage_Estonian, // 30
	UILanguage_Latvian, // 31
	UILanguage_Lithuanian, // 32
	UILanguage_Slovenian, // 33
	UILanguage_Croatian, // 34
	UILanguage_Turkish, // 35
	UILanguage_Vietnamese, // 36
	UILanguage_Indonesia, // 37
	UILanguage_Dutch, // 38
	UILanguage_Malay, // 39
	UILanguage_Thai, // 40
	UILanguage_Hindi, // 41
	UILanguage_Arabic, // 42
	UILanguage_Farsi, // 43
	UILanguage_Hebrew, // 44
	UILanguage_Catalan, // 45
	UILanguage_Burma, // 46
}
