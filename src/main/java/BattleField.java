/*
 * Holds the object-type table and six fixed pools of actors, and settles collisions between them.
 * loadObjectDefs fills objectDefs from fixed-size records in /sets/objects.ame. resolveCombat then
 * looks up each actor's type there to place up to three boxes and to decide damage, score and
 * removal when boxes of two actors overlap. findFreeUnit and spawnProjectile reuse the first
 * inactive slot of a pool. The counter loopIndex and the box fields are shared instance state, so
 * a call made from inside another method's loop over loopIndex moves that loop's position.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;

public final class BattleField {
   /**
    * Holds one object record at a time; its length, GameConfig.bufferSize, is the size of each
    * record in the file.
    */
   private byte[] fileBuffer;
   /**
    * Package-visible counter shared by loadObjectDefs, findFreeUnit and spawnProjectile; it is
    * left at the index where the last loop stopped.
    */
   int loopIndex;
   private int slotCount;
   private int tempIndex;
   ObjectDef[] objectDefs;
   /**
    * Indexed [group][slot]; group 0 gets only slot 0, while groups 1 to 5 get gridSize slots each.
    */
   Actor[][] units;
   FrameBank map;
   /**
    * Slot found by the latest successful findFreeUnit call; it keeps its old value when no slot is
    * found.
    */
   byte lastFreeIndex;
   /**
    * Scratch interval ends for the overlap test in resolveCombat: boxLeft and boxRight hold the
    * attacker's span and boxTop and boxBottom hold the defender's span, on whichever axis is being
    * tested.
    */
   private int boxLeft;
   private int boxRight;
   private int boxTop;
   private int boxBottom;
   /**
    * These two hold the attacker's and the defender's half extent on the axis under test.
    */
   private int halfWidth;
   private int halfHeight;
   private boolean boxesOverlap;
   private int attackerType;
   private int defenderType;
   private int attackerX;
   private int attackerY;
   private int attackerWidth;
   private int attackerHeight;
   private int defenderX;
   private int defenderY;
   private int defenderWidth;
   private int defenderHeight;
   /**
    * Defender slot being tested by resolveCombat, kept apart from loopIndex.
    */
   private int unitIndex;

   public BattleField() {
      this.boxesOverlap = false;
      this.objectDefs = new ObjectDef[GameConfig.objectCount];
      this.units = new Actor[6][GameConfig.gridSize];
      this.map = new FrameBank();
      // Registers this instance before the pools are built, so other code reaches it through
      // GameConfig.world.
      GameConfig.world = this;
      this.fileBuffer = new byte[GameConfig.bufferSize];

      for(this.loopIndex = 0; this.loopIndex < GameConfig.gridSize; ++this.loopIndex) {
         // Group 0 gets one Actor, at slot 0; its other slots stay null, so group 0 may only be
         // reached at index 0.
         if (this.loopIndex == 0) {
            this.units[0][this.loopIndex] = new Actor();
         }

         this.units[1][this.loopIndex] = new Actor();
         this.units[2][this.loopIndex] = new Actor();
         this.units[3][this.loopIndex] = new Actor();
         this.units[4][this.loopIndex] = new Actor();
         this.units[5][this.loopIndex] = new Actor();
      }

   }

   public final void loadObjectDefs() {
      // Copied once so that the offsets below follow the trigger count; with 5 slots the triggers
      // take bytes 22 to 66 and the fields after them start at byte 67.
      this.slotCount = GameConfig.slotsPerObject;
      try {
         DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/sets/objects.ame"));

         // Reads objectCount records in file order, one record of exactly bufferSize bytes per
         // type index.
         for(this.loopIndex = 0; this.loopIndex < GameConfig.objectCount; ++this.loopIndex) {
            this.objectDefs[this.loopIndex] = new ObjectDef();
            // A missing resource or a short file throws, which ends the loading.
            stream.readFully(this.fileBuffer, 0, GameConfig.bufferSize);
            this.objectDefs[this.loopIndex].kind = this.fileBuffer[0];
            this.objectDefs[this.loopIndex].charSet = this.fileBuffer[1];

            int pairOffset;
            for(this.tempIndex = 0; this.tempIndex < 5; ++this.tempIndex) {
               this.objectDefs[this.loopIndex].animKinds[this.tempIndex] = this.fileBuffer[2 + this.tempIndex];
               // First frames use bytes 7 to 11, right after the animation kinds at 2 to 6.
               this.objectDefs[this.loopIndex].animStarts[this.tempIndex] = this.fileBuffer[7 + this.tempIndex];
               this.objectDefs[this.loopIndex].animEnds[this.tempIndex] = this.fileBuffer[12 + this.tempIndex];
               this.objectDefs[this.loopIndex].animDelays[this.tempIndex] = this.fileBuffer[17 + this.tempIndex];
            }

            // Each trigger takes 9 bytes; trigger 2, for example, starts at byte 22 + 18 = 40.
            for(this.tempIndex = 0; this.tempIndex < this.slotCount; ++this.tempIndex) {
               this.objectDefs[this.loopIndex].triggers[this.tempIndex].triggerType = this.fileBuffer[22 + this.tempIndex * 9];
               this.objectDefs[this.loopIndex].triggers[this.tempIndex].delay = this.fileBuffer[23 + this.tempIndex * 9];
               this.objectDefs[this.loopIndex].triggers[this.tempIndex].flags = this.fileBuffer[24 + this.tempIndex * 9];
               this.objectDefs[this.loopIndex].triggers[this.tempIndex].offset[0] = this.fileBuffer[25 + this.tempIndex * 9];
               this.objectDefs[this.loopIndex].triggers[this.tempIndex].offset[1] = this.fileBuffer[26 + this.tempIndex * 9];
               this.objectDefs[this.loopIndex].triggers[this.tempIndex].angleOffset = this.fileBuffer[27 + this.tempIndex * 9];
               this.objectDefs[this.loopIndex].triggers[this.tempIndex].speed = this.fileBuffer[28 + this.tempIndex * 9];
               this.objectDefs[this.loopIndex].triggers[this.tempIndex].defIndex = this.fileBuffer[29 + this.tempIndex * 9];
               this.objectDefs[this.loopIndex].triggers[this.tempIndex].groupIndex = this.fileBuffer[30 + this.tempIndex * 9];
            }

            this.objectDefs[this.loopIndex].flags = this.fileBuffer[22 + this.slotCount * 9];
            this.objectDefs[this.loopIndex].attachable = this.fileBuffer[23 + this.slotCount * 9];
            this.objectDefs[this.loopIndex].sizeClass = this.fileBuffer[24 + this.slotCount * 9];
            this.objectDefs[this.loopIndex].extraTypeName = this.fileBuffer[25 + this.slotCount * 9];
            this.objectDefs[this.loopIndex].extraFlags[0] = this.fileBuffer[26 + this.slotCount * 9];
            this.objectDefs[this.loopIndex].extraFlags[1] = this.fileBuffer[27 + this.slotCount * 9];
            this.objectDefs[this.loopIndex].extraFlags[2] = this.fileBuffer[28 + this.slotCount * 9];

            // Box pairs are two bytes apart: with 5 slots, box 1 reads its offset from bytes 76
            // and 77 and its size from bytes 82 and 83.
            for(this.tempIndex = 0; this.tempIndex < 3; ++this.tempIndex) {
               pairOffset = this.tempIndex << 1;
               this.objectDefs[this.loopIndex].attackOffsets[this.tempIndex][0] = this.fileBuffer[29 + this.slotCount * 9 + pairOffset];
               this.objectDefs[this.loopIndex].attackOffsets[this.tempIndex][1] = this.fileBuffer[30 + this.slotCount * 9 + pairOffset];
               this.objectDefs[this.loopIndex].attackSizes[this.tempIndex][0] = this.fileBuffer[35 + this.slotCount * 9 + pairOffset];
               this.objectDefs[this.loopIndex].attackSizes[this.tempIndex][1] = this.fileBuffer[36 + this.slotCount * 9 + pairOffset];
            }

            this.objectDefs[this.loopIndex].cost = this.fileBuffer[41 + this.slotCount * 9];
            this.objectDefs[this.loopIndex].hitPoints = this.fileBuffer[42 + this.slotCount * 9];
            this.objectDefs[this.loopIndex].spawnChance = this.fileBuffer[43 + this.slotCount * 9];
            // The animation offsets and steps take the last ten bytes, 89 to 93 and 94 to 98 with
            // 5 slots, which ends exactly at the 99-byte record.
            this.objectDefs[this.loopIndex].animOffsets[0] = this.fileBuffer[44 + this.slotCount * 9];
            this.objectDefs[this.loopIndex].animOffsets[1] = this.fileBuffer[21 + this.slotCount * 9 + 24];
            this.objectDefs[this.loopIndex].animOffsets[2] = this.fileBuffer[21 + this.slotCount * 9 + 25];
            this.objectDefs[this.loopIndex].animOffsets[3] = this.fileBuffer[21 + this.slotCount * 9 + 26];
            this.objectDefs[this.loopIndex].animOffsets[4] = this.fileBuffer[21 + this.slotCount * 9 + 27];
            this.objectDefs[this.loopIndex].animSteps[0] = this.fileBuffer[21 + this.slotCount * 9 + 28];
            this.objectDefs[this.loopIndex].animSteps[1] = this.fileBuffer[21 + this.slotCount * 9 + 29];
            this.objectDefs[this.loopIndex].animSteps[2] = this.fileBuffer[21 + this.slotCount * 9 + 30];
            this.objectDefs[this.loopIndex].animSteps[3] = this.fileBuffer[21 + this.slotCount * 9 + 31];
            this.objectDefs[this.loopIndex].animSteps[4] = this.fileBuffer[21 + this.slotCount * 9 + 32];
            // A type with a spawnChance of 0 is parsed and then dropped, leaving its slot null;
            // System.gc asks the VM to reclaim it.
            if (this.objectDefs[this.loopIndex].spawnChance == 0) {
               this.objectDefs[this.loopIndex] = null;
               System.gc();
            }
         }

         stream.close();
      } catch (Exception e) {
         System.out.println("Error!");
      }

   }

   /**
    * Returns the first inactive actor of a group and records its slot in lastFreeIndex, or returns
    * null when every slot is active. Group 0 always yields null.
    */
   public final Actor findFreeUnit(int group) {
      for(this.loopIndex = 0; this.loopIndex < GameConfig.gridSize; ++this.loopIndex) {
         // This is checked before any slot is read, so the null slots of group 0 are never
         // touched.
         if (group == 0) {
            return null;
         }

         if (this.units[group][this.loopIndex].active == 0) {
            this.lastFreeIndex = (byte)this.loopIndex;
            return this.units[group][this.loopIndex];
         }
      }

      return null;
   }

   /**
    * Tests one attacker against every active actor of the defender group. For each defender, the
    * first overlapping pair of boxes decides the outcome, and the labelled break then moves on to
    * the next defender, so a defender is hit at most once per call.
    */
   public final void resolveCombat(int attackerGroup, int attackerIndex, int defenderGroup) {
      this.unitIndex = 0;

      // A removed attacker stops at once and damages no further defender.
      while(this.unitIndex < GameConfig.gridSize && this.units[attackerGroup][attackerIndex].active != 0) {
         if (this.units[defenderGroup][this.unitIndex].active != 0) {
            this.attackerType = this.units[attackerGroup][attackerIndex].typeIndex;
            this.defenderType = this.units[defenderGroup][this.unitIndex].typeIndex;

            attackerBoxes:
            for(int attackerBox = 0; attackerBox < 3; ++attackerBox) {
               // Only boxes whose extraFlags byte is nonzero take part; a type with all three
               // flags at 0 can neither hit nor be hit.
               if (this.objectDefs[this.attackerType].extraFlags[attackerBox] != 0) {
                  // Box offsets and sizes are stored unscaled and shifted left by 4 to match the
                  // scale of position, so an offset of 2 moves the box 32 position units.
                  this.attackerX = this.units[attackerGroup][attackerIndex].position[0] + (this.objectDefs[this.attackerType].attackOffsets[attackerBox][0] << 4);
                  this.attackerY = this.units[attackerGroup][attackerIndex].position[1] + (this.objectDefs[this.attackerType].attackOffsets[attackerBox][1] << 4);
                  this.attackerWidth = this.objectDefs[this.attackerType].attackSizes[attackerBox][0] << 4;
                  this.attackerHeight = this.objectDefs[this.attackerType].attackSizes[attackerBox][1] << 4;

                  for(int defenderBox = 0; defenderBox < 3; ++defenderBox) {
                     if (this.objectDefs[this.defenderType].extraFlags[defenderBox] != 0) {
                        this.defenderX = this.units[defenderGroup][this.unitIndex].position[0] + (this.objectDefs[this.defenderType].attackOffsets[defenderBox][0] << 4);
                        this.defenderY = this.units[defenderGroup][this.unitIndex].position[1] + (this.objectDefs[this.defenderType].attackOffsets[defenderBox][1] << 4);
                        this.defenderWidth = this.objectDefs[this.defenderType].attackSizes[defenderBox][0] << 4;
                        this.defenderHeight = this.objectDefs[this.defenderType].attackSizes[defenderBox][1] << 4;
                        // interval overlap on the x axis, then on the y axis
                        this.boxesOverlap = false;
                        // Each box spans its size on both sides of its centre: attackerX 100 with
                        // size 32 gives 68 to 132, and defenderX 150 with size 16 gives 134 to
                        // 166; these do not touch, so hit becomes 0.
                        this.halfWidth = this.attackerWidth;
                        this.halfHeight = this.defenderWidth;
                        this.boxLeft = this.attackerX - this.halfWidth;
                        this.boxTop = this.defenderX - this.halfHeight;
                        this.boxRight = this.attackerX + this.halfWidth;
                        this.boxBottom = this.defenderX + this.halfHeight;
                        // Testing whether the attacker's ends lie inside the defender's span, and
                        // then the reverse, also catches one span lying wholly inside the other;
                        // ends that only touch count as overlap.
                        if (this.boxLeft >= this.boxTop && this.boxLeft <= this.boxBottom || this.boxRight >= this.boxTop && this.boxRight <= this.boxBottom) {
                           this.boxesOverlap = true;
                        } else if (this.boxTop >= this.boxLeft && this.boxTop <= this.boxRight || this.boxBottom >= this.boxLeft && this.boxBottom <= this.boxRight) {
                           this.boxesOverlap = true;
                        }

                        byte hit;
                        if (!this.boxesOverlap) {
                           hit = 0;
                        } else {
                           // The y test runs only after the x spans overlap, and applies the same
                           // rule to the heights.
                           this.halfWidth = this.attackerHeight;
                           this.halfHeight = this.defenderHeight;
                           this.boxLeft = this.attackerY - this.halfWidth;
                           this.boxTop = this.defenderY - this.halfHeight;
                           this.boxRight = this.attackerY + this.halfWidth;
                           this.boxBottom = this.defenderY + this.halfHeight;
                           this.boxesOverlap = false;
                           if (this.boxLeft >= this.boxTop && this.boxLeft <= this.boxBottom || this.boxRight >= this.boxTop && this.boxRight <= this.boxBottom) {
                              this.boxesOverlap = true;
                           } else if (this.boxTop >= this.boxLeft && this.boxTop <= this.boxRight || this.boxBottom >= this.boxLeft && this.boxBottom <= this.boxRight) {
                              this.boxesOverlap = true;
                           }

                           if (!this.boxesOverlap) {
                              hit = 0;
                           } else {
                              hit = 1;
                           }
                        }

                        if (hit != 0) {
                           // Hits by the group 0 unit on groups other than 5 are dropped while the
                           // player can't be hit (intro, or invulnerable set by a script).
                           if (attackerGroup == 0 && defenderGroup != 5) {
                              if (GameConfig.introOver == 0 || GameConfig.invulnerable) {
                                 break attackerBoxes;
                              }

                              try {
                                 // Any exception from the vibration call is ignored, so the hit is
                                 // still applied.
                                 DeviceControl.startVibra(80, 500L);
                              } catch (Exception e) {
                              }
                           }

                           // Both radius values are copied before any change, so the damage each
                           // side takes in the cases below uses the other side's value from before
                           // this hit.
                           byte attackerDef = this.units[attackerGroup][attackerIndex].typeIndex;
                           byte defenderDef = this.units[defenderGroup][this.unitIndex].typeIndex;
                           byte attackerRadius = this.units[attackerGroup][attackerIndex].radius;
                           byte defenderRadius = this.units[defenderGroup][this.unitIndex].radius;
                           // Type-2 attacker against a type-1 defender: the defender loses the
                           // attacker's radius, and the attacker is removed in every case;
                           // attacker radius 3 against defender radius 5 leaves the defender at 2
                           // and still active.
                           if (this.objectDefs[attackerDef].extraTypeName == 2 && this.objectDefs[defenderDef].extraTypeName == 1) {
                              this.units[attackerGroup][attackerIndex].runTriggers(3);
                              this.units[defenderGroup][this.unitIndex].radius -= attackerRadius;
                              if (this.units[defenderGroup][this.unitIndex].radius <= 0) {
                                 this.units[defenderGroup][this.unitIndex].runTriggers(3);
                                 this.units[defenderGroup][this.unitIndex].active = 0;
                                 GameConfig.score += this.objectDefs[defenderDef].cost;
                              }

                              this.units[attackerGroup][attackerIndex].active = 0;
                           } else if (this.objectDefs[attackerDef].extraTypeName == 1 && this.objectDefs[defenderDef].extraTypeName == 2) {
                              this.units[defenderGroup][this.unitIndex].runTriggers(3);
                              this.units[attackerGroup][attackerIndex].radius -= defenderRadius;
                              if (this.units[attackerGroup][attackerIndex].radius <= 0) {
                                 this.units[attackerGroup][attackerIndex].runTriggers(3);
                                 if (attackerGroup == 0) {
                                    StageLoader.vibrate();
                                 } else {
                                    this.units[attackerGroup][attackerIndex].active = 0;
                                 }

                                 GameConfig.score += this.objectDefs[attackerDef].cost;
                              }

                              this.units[defenderGroup][this.unitIndex].active = 0;
                           } else if (this.objectDefs[attackerDef].extraTypeName == 1 && this.objectDefs[defenderDef].extraTypeName == 1) {
                              --this.units[attackerGroup][attackerIndex].radius;
                              if (this.units[attackerGroup][attackerIndex].radius <= 0) {
                                 this.units[attackerGroup][attackerIndex].runTriggers(3);
                                 if (attackerGroup == 0) {
                                    StageLoader.vibrate();
                                 } else {
                                    this.units[attackerGroup][attackerIndex].active = 0;
                                 }

                                 GameConfig.score += this.objectDefs[attackerDef].cost;
                              }

                              --this.units[defenderGroup][this.unitIndex].radius;
                              if (this.units[defenderGroup][this.unitIndex].radius <= 0) {
                                 this.units[defenderGroup][this.unitIndex].runTriggers(3);
                                 GameConfig.score += this.objectDefs[defenderDef].cost;
                                 this.units[defenderGroup][this.unitIndex].active = 0;
                              }
                           } else if (this.objectDefs[attackerDef].extraTypeName == 1 && this.objectDefs[defenderDef].extraTypeName == 3) {
                              this.units[defenderGroup][this.unitIndex].runTriggers(3);
                              this.units[defenderGroup][this.unitIndex].active = 0;
                              GameConfig.score += this.objectDefs[defenderDef].cost;
                              StageLoader player = GameConfig.stageLoader;
                              if (defenderDef == 4) {
                                 player.selectedIndex++;
                              }
                           }

                           // onHit(true) runs only when the attacker is group 0 and is inactive by
                           // now, as after the type-2 case above, which clears the attacker
                           // whatever its group.
                           if (attackerGroup == 0 && this.units[attackerGroup][attackerIndex].active == 0) {
                              GameConfig.playerSpawn.onHit(true);
                           }
                           // Ends the box loops for this defender whatever the type pair,
                           // including pairs that none of the branches above handle.
                           break attackerBoxes;
                        }
                     }
                  }
               }
            }
         }

         ++this.unitIndex;
      }
   }

   /**
    * Starts one actor in the first inactive slot of group 2, placed at the group 0 actor's
    * position with offsetX added to x. Nothing is spawned when all gridSize slots are active.
    */
   public final void spawnProjectile(int startX, int startY, int offsetX, int offsetY, int direction, int speed) {
      for(this.loopIndex = 0; this.loopIndex < GameConfig.gridSize; ++this.loopIndex) {
         if (this.units[2][this.loopIndex].active == 0) {
            // The >> 4 undoes the x16 scale of position, the reverse of the << 4 used for the
            // boxes in resolveCombat.
            this.units[2][this.loopIndex].spawn((this.units[0][0].position[0] >> 4) + offsetX, this.units[0][0].position[1] >> 4, (byte)64, (byte)64, (byte)120, (byte)1, 2, 0, (byte)-1, (byte)-1, (byte)this.loopIndex);
            break;
         }
      }

   }
}
