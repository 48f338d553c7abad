/**
 * Holds GameConfig.effectLimit script slots plus a default and registers itself in
 * GameConfig.objectScripts; loadAll fills slot N from /scripts/objectN.ame, and a missing file
 * leaves that slot unloaded.
 */
final class ObjectScripts {
	ScriptObject defaultScript;
	ScriptObject[] objectScripts;
	private int index;

	public ObjectScripts() {
		objectScripts = new ScriptObject[GameConfig.effectLimit];
		defaultScript = new ScriptObject();
		GameConfig.objectScripts = this;
		index = 0;
		while (index < GameConfig.effectLimit) {
			objectScripts[index] = new ScriptObject();
			index++;
		}
	}

	public final void loadAll() {
		index = 0;
		while (index < GameConfig.effectLimit) {
			objectScripts[index].loadScript("/scripts/object"
					+ index + ".ame");
			index++;
		}
	}
}
