/**
 * Per-object definition filled byte by byte by BattleField.loadObjectDefs; array sizes must match
 * the fixed record layout there.
 */
final class ObjectDef {
   byte kind;
   byte variant;
   byte[] idleFrames = new byte[5];
   byte[] walkFrames = new byte[5];
   byte[] attackFrames = new byte[5];
   byte[] hurtFrames = new byte[5];
   byte[] deathFrames = new byte[5];
   byte[] spawnFrames = new byte[5];
   /**
    * One ByteRecord is allocated per slot in the constructor, so slots are never null after
    * construction.
    */
   ByteRecord[] slots = new ByteRecord[GameConfig.slotsPerObject];
   byte extraKind;
   byte extraVariant;
   byte extraTypeName;
   byte bodyType;
   byte[] extraFlags = new byte[3];
   byte[][] attackOffsets = new byte[3][2];
   byte[][] attackSizes = new byte[3][2];
   byte cost;
   byte rangeLevel;
   byte spawnChance;

   public ObjectDef() {
      for(int i = 0; i < GameConfig.slotsPerObject; ++i) {
         this.slots[i] = new ByteRecord();
      }

   }
}
