/*
 * Display labels and variable keys for script variables. labels has five entries and variableKeys
 * fourteen, so only the first five keys have a label at the same index.
 */
package app.script;

// ===========================================================================
//  GameStrings — 变量描述与 key 列表
// ===========================================================================
public interface GameStrings {
	String[] labels = { "当前地图编号", "金钱", "等级", "经验", "道具00" };

	String[] variableKeys = { "curMapNo", "money", "lv", "exp", "item00", "item01", "item02", "item03", "item04",
			"item05", "item06", "item07", "item08", "item09" };
}
