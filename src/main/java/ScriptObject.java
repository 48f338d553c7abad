/*
 * Interprets scripts made of two-byte instructions, an opcode then a signed operand, that move a
 * Motion, set GameConfig flags and nest blocks on a SlotTable stack. runScript resumes at the
 * position stored in the top slot and runs until a block end whose condition fails, so a pending
 * block's body reruns on each later call until it passes. checkCondition tests a target Actor
 * against world unit [0][0], and loadScript fills the code from a resource.
 */
import java.io.InputStream;

final class ScriptObject {
	boolean loaded = false;
	byte[] code;
	int codeLength;
	byte opcode;
	byte operand;
	private static byte byteTemp;
	Actor target;
	private static int lastDiff;
	boolean finished = false;

	private int scanPos;
	private Motion actor;

	public ScriptObject() {
		this.code = null;
		this.loaded = false;
	}

	public final void runScript(SlotTable table, Motion obj) {
		if (!this.loaded
				|| table.timers[table.count] == this.codeLength) {
			return;
		}
		this.actor = obj;

		// Each opener stores the position after itself, and a failed block end exits without
		// saving i, so the next call restarts just inside the innermost open block.
		int i = table.timers[table.count];

		while (i != this.codeLength) {
			this.opcode = this.code[i];
			this.operand = this.code[i + 1];
			// opcodes 0-4 open a block: push its type, argument and resume position
			if (this.opcode == 0 || this.opcode == 1 
					|| this.opcode == 2
					|| this.opcode == 3
					|| this.opcode == 4) {
				i += 2;
				table.count += 1;
				table.flags[table.count] = this.opcode;
				table.xs[table.count] = this.operand;
				table.timers[table.count] = i;
				continue;
			}
			// opcode 99 closes the innermost block once its condition holds
			if (this.opcode == 99) {
				// Flag 0, pushed by opener 0 or left in the bottom slot, never pops, so each call
				// stops at this end.
				if (table.flags[table.count] == 0) {
					break;
				}
				if (table.flags[table.count] == 22) {
					i += 2;
					table.count -= 1;
					continue;
				}
				int condVar;
				// Flag 1 also accepts condition 2, the moved Motion having speed 0; flag 4 checks
				// only the global flags 5 to 7.
				if (table.flags[table.count] == 1) {
					condVar = table.xs[table.count];
					if ((condVar == 2 && this.actor.speed == 0)
							|| (condVar == 5 && GameConfig.loadedFlag)
							|| (condVar == 6 && GameConfig.networkReady)
							|| (condVar == 7 && GameConfig.sessionActive)) {
						i += 2;
						table.count -= 1;
						continue;
					}
					break;
				} else if (table.flags[table.count] == 4) {
					condVar = table.xs[table.count];
					if ((condVar == 5 && GameConfig.loadedFlag)
							|| (condVar == 6 && GameConfig.networkReady)
							|| (condVar == 7 && GameConfig.sessionActive)) {
						i += 2;
						table.count -= 1;
						continue;
					}
					break;
				} else if (table.flags[table.count] == 2
						|| table.flags[table.count] == 3) {
					// The operand counts the block ends reached: with operand 3 the first two ends
					// fail and the third call pops, so the body runs three times.
					table.xs[table.count] -= 1;
					if (table.xs[table.count] <= 0) {
						i += 2;
						table.count -= 1;
						continue;
					}
					break;
				}
				continue;
			}
			if (this.opcode == 7) {
				this.actor.phase += this.operand;
			} else if (this.opcode == 8) {
				this.actor.phase = this.operand;
			} else if (this.opcode == 9) {
				this.actor.speed += this.operand;
			} else if (this.opcode == 10) {
				this.actor.speed = this.operand;
			} else if (this.opcode == 11 && this.operand == 11) {
				StageLoader.startNextLevel();
			} else if (this.opcode == 12) {
				if (this.operand == 5) {
					GameConfig.loadedFlag = true;
				}
				if (this.operand == 6) {
					GameConfig.networkReady = true;
				}
				if (this.operand == 7) {
					GameConfig.sessionActive = true;
				}
				if (this.operand == 20) {
					GameConfig.trackRunning = true;
				}
				// Operand 21 is inverted: opcode 12 clears invulnerable and opcode 13 below sets
				// it.
				if (this.operand == 21) {
					GameConfig.invulnerable = false;
				}
			} else if (this.opcode == 13) {
				if (this.operand == 5) {
					GameConfig.loadedFlag = false;
				}
				if (this.operand == 6) {
					GameConfig.networkReady = false;
				}
				if (this.operand == 7) {
					GameConfig.sessionActive = false;
				}
				if (this.operand == 20) {
					GameConfig.trackRunning = false;
				}
				if (this.operand == 21) {
					GameConfig.invulnerable = true;
				}
			} else if (this.opcode == 14) {
				// Multiplication binds before the shift, so operand 3 with tileSize 16 gives
				// (3*16)<<4 = 768.
				this.actor.position[0] = this.operand
						* GameConfig.canvas.tileSize << 4;
			} else if (this.opcode == 15) {
				this.actor.position[1] = this.operand
						* GameConfig.canvas.tileSize << 4;
			} else if (this.opcode == 16) {
				this.actor.position[0] += this.operand << 4;
			} else if (this.opcode == 17) {
				this.actor.position[1] += this.operand << 4;
			} else if (this.opcode == 28) {
				// Each instruction steps unit [0][0] by 16 toward operand<<4.
				if (GameConfig.world.units[0][0].position[0] > this.operand << 4) {
					GameConfig.world.units[0][0].position[0] -= 16;
				} else if (GameConfig.world.units[0][0].position[0] < this.operand << 4) {
					GameConfig.world.units[0][0].position[0] += 16;
				}
			} else if (this.opcode == 29) {
				if (GameConfig.world.units[0][0].position[1] > this.operand << 4) {
					GameConfig.world.units[0][0].position[1] -= 16;
				} else if (GameConfig.world.units[0][0].position[1] < this.operand << 4) {
					GameConfig.world.units[0][0].position[1] += 16;
				}
			}
			i += 2;
		}
	}

	/**
	 * Tests the target field, not the Motion from runScript, so target must be set first; any
	 * other code returns false.
	 */
	public final boolean checkCondition(int cond) {
		if (cond == 0) {
			if (this.target.position[0] > GameConfig.world.units[0][0].position[0] - 40) {
				if (this.target.position[0] < GameConfig.world.units[0][0].position[0] + 40) {
					return true;
				}
			}
			return false;
		}
		if (cond == 1) {
			if (this.target.position[1] > GameConfig.world.units[0][0].position[1] - 40) {
				if (this.target.position[1] < GameConfig.world.units[0][0].position[1] + 40) {
					return true;
				}
			}
			return false;
		}
		if (cond == 2) {
			if (this.target.speed == 0) {
				return true;
			}
			return false;
		}
		if (cond == 4) {
			this.scanPos = 0;
			while (this.scanPos < GameConfig.gridSize) {
				// Returns false as soon as an active unit in the target's kind row has parentCol
				// equal to its direction and parentSerial equal to its serial.
				if (GameConfig.world.units[GameConfig.world.objectDefs[this.target.typeIndex].kind][this.scanPos].active != 0
						&& GameConfig.world.units[GameConfig.world.objectDefs[this.target.typeIndex].kind][this.scanPos].parentCol == this.target.direction
						&& GameConfig.world.units[GameConfig.world.objectDefs[this.target.typeIndex].kind][this.scanPos].parentSerial == this.target.serial) {
					return false;
				}
				this.scanPos += 1;
			}
			return true;
		}
		if (cond == 5) {
			if (GameConfig.loadedFlag) {
				return true;
			}
			return false;
		}
		if (cond == 6) {
			if (GameConfig.networkReady) {
				return true;
			}
			return false;
		}
		if (cond == 7) {
			if (GameConfig.sessionActive) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Takes the low 8 bits of value - threshold, lifts negatives by 128 into 0..127, and returns
	 * -1 above 64, else 1: 10-5 gives 5 and 1, while 5-10 gives -5, then 123 and -1.
	 */
	public static byte diffToSign(int value, byte threshold) {
		lastDiff = value - threshold;
		byteTemp = (byte)lastDiff;
		if (byteTemp < 0) {
			byteTemp += 128;
		}
		if (byteTemp > 127) {
			byteTemp -= 128;
		}
		if (byteTemp > 64) {
			return -1;
		}
		return 1;
	}

	public final void loadScript(String path) {
		byte[] header = new byte[2];
		try {
			InputStream stream = getClass().getResourceAsStream(path);
			stream.read(header, 0, 2);
			// Length is the product of the two signed header bytes; for example 4 and 6 give 24
			// bytes, which is 12 instructions.
			byte[] data = new byte[header[0] * header[1]];
			stream.read(data, 0, header[0] * header[1]);
			stream.close();

			this.codeLength = header[0] * header[1];
			this.code = new byte[this.codeLength];
			for (int k = 0; k < this.codeLength; k++) {
				this.code[k] = data[k];
			}
			// Set only after a full load; a missing resource or read error is swallowed and leaves
			// loaded as it was, false for a new object, so runScript does nothing.
			this.loaded = true;
		} catch (Exception ex) {
		}
	}
}
