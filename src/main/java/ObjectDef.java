/**
 * Holds one parsed record from objects.ame, as filled by BattleField.loadObjectDefs. The
 * constructor creates every trigger record up front, so the loader can write their fields
 * directly.
 */
final class ObjectDef {
   byte kind;
   byte charSet;
   byte[] animKinds = new byte[5];
   byte[] animStarts = new byte[5];
   byte[] animEnds = new byte[5];
   byte[] animDelays = new byte[5];
   byte[] animOffsets = new byte[5];
   byte[] animSteps = new byte[5];
   ByteRecord[] triggers = new ByteRecord[GameConfig.slotsPerObject];
   byte flags;
   byte attachable;
   byte extraTypeName;
   byte sizeClass;
   byte[] extraFlags = new byte[3];
   byte[][] attackOffsets = new byte[3][2];
   byte[][] attackSizes = new byte[3][2];
   byte cost;
   byte hitPoints;
   byte spawnChance;

   public ObjectDef() {
      for(int i = 0; i < GameConfig.slotsPerObject; ++i) {
         this.triggers[i] = new ByteRecord();
      }

   }
}
