/*
 * Controls the local player character: it turns direction keys, the action key and screen taps
 * into walking, path following, melee swings, timed casts, NPC talk and item pickup, and draws the
 * body, effects and overhead labels. Each tick update() runs a state machine on the inherited
 * state byte. draw() advances the body animation and, in the cast state, the progress counter that
 * fires the attack request. draw() also reads the swingPaused flag left by the latest update().
 * Input handlers such as onKeyPressed, startInteraction and handleMove only set the state,
 * command, reach and path fields that update() consumes. The read* methods parse messages from a
 * DataInputStream in a fixed field order and write the results into shared GameCanvas state such
 * as the camera, map id and cooldowns.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The state values used here are 0 (standing, body action 2), 1 (key walking), 2 (melee swing), 3
 * (timed cast with progress bar), 5 (dead) and 6 (walking toward a chosen target). commandType
 * picks the target kind: 0 for a monster, 1 for a GameCanvas.actors entry, 4 for an NPC, 5 for a
 * dropped item, and 3 for no command.
 */
public final class PlayerUnit extends Actor implements IdList {
   /**
    * Pixel distance within which the chosen target counts as reached, set by setCommand from the
    * job's attack range, or 15 for NPCs and drops.
    */
   private int reach;
   public String title;
   public int exp;
   public int nextLevelExp;
   /**
    * Ticks left in the pause between two swings; while it is above zero, update() returns early
    * and draw() holds the animation.
    */
   private byte swingPauseTicks;
   /**
    * Swings still allowed in the current attack; setState(2) sets it to 5.
    */
   private byte retries;
   /**
    * True from setCommand until resetState: a swing aimed at a target, as opposed to a bare key
    * swing that only counts retries down.
    */
   private boolean commandPending;
   private boolean attackInProgress;
   /**
    * Makes the end-of-animation handling in state 2 run once per swing.
    */
   private boolean swingDone;
   private boolean swingPaused;
   /**
    * While no target is selected, drawMarker draws the target marker under the player only when
    * this is set.
    */
   boolean showShadow;
   public int mana;
   public int maxMana;
   /**
    * Facing of the last target hit, sent along with the attack request.
    */
   private int targetDirection;
   /**
    * Index of the target hit in this swing, or -1 when none was hit. It holds a monster array
    * index for monsters and an objectId for actors.
    */
   private int targetIndex;
   private int commandType;
   public byte sex;
   /**
    * Cast progress in draw ticks, counted from 0 up to progressTarget; once progress reaches
    * progressTarget, no cast is running.
    */
   private byte progress;
   byte progressTarget;
   public String subtitle;
   public String tag;
   /**
    * Draw ticks left to show the chat note; drawChat counts it down.
    */
   public int chatTicks;
   public String note;
   /**
    * Set by readAutoPath so that drawOverhead shows the cancel hint while a path is followed.
    */
   boolean showPathHint;
   public byte job;
   public String statusNote = "";
   public int yOffset;
   /**
    * Passed to the renderer with every body draw; -1 is the default.
    */
   public int colorIndex = -1;
   public int firstStat, secondStat, thirdStat;

   /**
    * Inverts setBodyAction: it takes the current animation slot in offsets[1] and subtracts the
    * mount, job, sex and facing offsets to recover the action number. For example, job 1, sex 1,
    * facing 0, unmounted, slot 81: 81 - 48 - 24 - 1 = 8, the swing action.
    */
   public static int calcOffset(byte index, byte row, short[] offsets, byte facing, byte mode) {
      int base = offsets[1];
      if(mode > 0) {
         base -= 12;
      }

      int result = base - index * 48 - row * 24;
      switch(facing) {
      case 0:
         --result;
         break;
      case 1:
      case 3:
         result -= 2;
      case 2:
      }

      return result;
   }

   /**
    * Both sprite sets come from GameCanvas. The defaults are a hit box of 22x40 px, no target hit
    * yet (-1) and no command (3).
    */
   PlayerUnit() {
      super(GameCanvas.roleSprite, GameCanvas.rideSprite, (byte)0);
      this.swingPauseTicks = 0;
      this.swingDone = false;
      this.swingPaused = false;
      this.subtitle = "";
      this.tag = "";
      this.chatTicks = 0;
      this.note = "";
      this.showShadow = true;
      this.reach = 0;
      this.targetDirection = 2;
      this.targetIndex = -1;
      this.commandType = 3;
      this.game = GameCanvas.instance;
      this.bodyWidth = 22;
      this.bodyHeight = 40;
   }

   /**
    * Checks every map label tile for proximity. It consumes matching auto-path entries and either
    * requests the map change or asks for confirmation when the player's level is below the label's
    * value in shortValues.
    */
   public final void checkPortals() {
      for(byte index = 0; index < GameCanvas.currentMap.labelCount; ++index) {
         // A tile index becomes pixel coordinates via cols, for example index 123 on a 50-column
         // map gives x = 23*24 = 552 and y = 2*24 = 48. The range test then uses the tile's bottom
         // centre (x+12, y+24).
         int x = GameCanvas.currentMap.labelTiles[index] % GameCanvas.currentMap.cols * 24;
         int y = GameCanvas.currentMap.labelTiles[index] / GameCanvas.currentMap.cols * 24;
         if(GameCanvas.instance.byteValues[index] == 0) {
            // The radius is wider while a path is followed (24 px against 12 px), so path
            // movement, which does not stop exactly on the tile, still triggers.
            if(GameCanvas.isWithinRange(x + 12, y + 24, this.followingPath?24:12)) {
               if(this.followingPath) {
                  for(int i = 0; i < this.tiles.length; ++i) {
                     if(GameCanvas.instance.mapId == this.tiles[i][0]) {
                        // Only a path entry on this map whose tile lies within 50 px of the label
                        // is consumed; any farther entry ends the whole check.
                        int dist = GraphicsUtil.distance(x, y, this.tiles[i][1] % GameCanvas.currentMap.cols * 24, this.tiles[i][1] / GameCanvas.currentMap.cols * 24);
                        if(dist > 50) {
                           return;
                        }

                        this.tiles[i][0] = -1;
                        this.tiles[i][1] = -1;
                        // A single-entry path ends here, and the pointer is cleared so that a
                        // stale tap does not start a new walk.
                        if(this.tiles.length == 1) {
                           this.followingPath = false;
                           this.resetState();
                           GameCanvas.pointerX = 0;
                           GameCanvas.pointerY = 0;
                        }
                     }
                  }
               }

               // The player may only pass straight through when its level is at least the label's
               // value in shortValues.
               if(this.characterLevel >= GameCanvas.instance.shortValues[index]) {
                  GameLoader.startLoad(true);
                  GameLoader.setProgress(0);
                  GameCanvas.connection.sendEnterMap(index);
                  // Setting labelCount to zero stops the loop from sending the request again on
                  // later ticks before the new map loads.
                  GameCanvas.currentMap.labelCount = 0;
                  return;
               }

               // Only shows the confirmation when no dialog is already open; otherwise it would be
               // replaced every tick the player stands on the tile.
               if(!GameCanvas.dialogOpen) {
                  GameCanvas.instance.setDialog("\u4f60\u73b0\u5728\u7684\u7ea7\u522b\u53bb\u8fd9\u4e2a\u573a\u666f\u6bd4\u8f83\u5371\u9669,\u771f\u7684\u8981\u53bb\u5417\uff1f", (byte)2);
               }
            }
         }
      }

   }

   /**
    * True while a walk or swing is driven by keys, or while an auto path is followed.
    */
   public final boolean isActive() {
      return this.attacking || this.followingPath;
   }

   public final boolean isReady() {
      return !this.isActive();
   }

   /** A dead player's keys answer the revive choice (GameCanvas.handleDeadPlayerKey). */
   public final boolean hasAltControls() {
      return this.isDead();
   }

   /** The player's effects (the effect sprite, the numbers over it): drawn before the body, or after it when facing the viewer. */
   private void drawEffects(boolean draw) {
      if(draw) {
         this.playEffectAnimation(true);
         this.updateEffects(true);
      }
   }

   /**
    * Draws the dead body with flip 0 and without the mount offsets used by draw().
    */
   private void drawCorpse() {
      this.renderer.drawWithOffsets(this.posX - GameCanvas.currentMap.viewX, this.posY - GameCanvas.currentMap.viewY, this.bodyAnimState, 0, this.colorIndex, this.slotTable);
   }

   /** What the player said last (note), over its head while chatTicks counts down. */
   private void drawChat() {
      if(this.chatTicks > 0 && this.note.length() > 0) {
         --this.chatTicks;
         // Placed above the head, past the label stack that drawOverhead draws upward from
         // bodyHeight+10.
         PanelPainter.drawLabelCentered(this.graphics, this.posX - GameCanvas.currentMap.viewX, this.posY - this.bodyHeight - 30 - 3 * GameCanvas.fontHeight - GameCanvas.currentMap.viewY, this.note);
      }
   }

   public final void onSoftKey(int key) {
      if(this.followingPath) {
         boolean cancel = false;
         // Only key 524288 cancels an auto path; other soft keys leave it running.
         if(key == 524288) {
            cancel = true;
         }

         if(cancel) {
            this.followingPath = false;
            this.resetState();
         }
      }

   }

   /**
    * Runs once per tick. Path following always cancels the attacking flag first, so key attacks
    * and auto paths never both drive movement.
    */
   public final void update() {
      // Cleared every tick so that draw() only freezes the animation on ticks where the pause
      // branch below sets it again.
      this.swingPaused = false;
      if(this.followingPath) {
         this.attacking = false;
      }

      stateSwitch:
      switch(this.state) {
      // Reapplying action 2 costs nothing when the slot is unchanged, because setBodyAction only
      // restarts the animation on a slot change.
      case 0:
         this.setBodyAction(2, 0);
         return;
      case 1:
         this.stepForward();
         return;
      case 2:
         if(this.attackInProgress) {
            if(!this.commandPending) {
               // A bare key swing has no target, so it just counts retries down. The end-of-swing
               // check then decides whether another swing starts.
               --this.retries;
            } else {
               switch(this.commandType) {
               case 0:
                  if(Monster.monsters != null) {
                     for(byte i = 0; i < Monster.monsters.length; ++i) {
                        if(this.game.isSelectedTarget(2, i)) {
                           if(Monster.monsters[i].health > 0 && !Monster.monsters[i].isDead()) {
                              // Monsters get 20 px more slack than the job range, so a monster
                              // that steps away mid-swing does not cut the swing off at once.
                              if(!GameCanvas.isWithinRange(Monster.monsters[i].posX, Monster.monsters[i].posY, Actor.attackRangeTable[this.job] + 20)) {
                                 this.resetState();
                                 GameCanvas.doNothing();
                                 return;
                              }

                              // A same-country monster is skipped unless the player has status 5.
                              // Breaking out of the whole switch also skips the attack send and
                              // the swing-end handling.
                              if(!this.hasStatus(5) && Monster.monsters[i].countryId == this.countryId) {
                                 break stateSwitch;
                              }

                              // Damage is applied locally only on the animation frame where
                              // bodyAnimState[2] is 1, so each swing counts once.
                              if(this.bodyAnimState[2] == 1) {
                                 Monster.monsters[i].applyHit(Actor.attackPower[this.job], this.job);
                                 Monster.monsters[i].showDamage(Actor.attackPower[this.job]);
                              }

                              Monster.monsters[i].reactToHit(this);
                              this.targetIndex = i;
                              this.targetDirection = Monster.monsters[i].facing;
                              break;
                           }

                           // A dead or zero-health monster drops the selection and picks the next
                           // target.
                           this.game.targetCode = 0;
                           this.game.cycleTarget(true);
                           return;
                        }
                     }
                  }
                  break;
               case 1:
                  for(byte i = 0; i < GameCanvas.actorCount; ++i) {
                     // targetCode % 1000 is the index into GameCanvas.actors, so only the selected
                     // visible actor is checked.
                     if(GameCanvas.actors[i].visible && i == this.game.targetCode % 1000) {
                        if(this.hasStatus(6) && GameCanvas.player.characterLevel < 16) {
                           GameCanvas.instance.setDialogText("\u60a8\u5fc5\u987b\u8fbe\u523016\u7ea7\u624d\u80fd\u653b\u51fb\u76ee\u6807\uff01", false);
                           this.resetState();
                           return;
                        }

                        if(GameCanvas.actors[i].isPresent() && GameCanvas.actors[i].characterLevel < 16) {
                           GameCanvas.instance.setDialogText("\u5bf9\u65b9\u5904\u4e8e\u65b0\u624b\u4fdd\u62a4\u72b6\u6001\uff01", false);
                           this.resetState();
                           return;
                        }

                        if(this.hasStatus(9)) {
                           GameCanvas.instance.setDialogText("\u60a8\u6b63\u5904\u4e8e\u548c\u5e73\u4fdd\u62a4\u72b6\u6001", false);
                           this.resetState();
                           return;
                        }

                        if(GameCanvas.actors[i].hasStatus(9)) {
                           GameCanvas.instance.setDialogText("\u5bf9\u65b9\u5904\u4e8e\u548c\u5e73\u4fdd\u62a4\u72b6\u6001\uff01", false);
                           this.resetState();
                           return;
                        }

                        // In a zone of type 1, only targets of category 2 (targetCode / 1000) may
                        // be attacked; every other category gets a refusal message.
                        if(GameCanvas.instance.targetCode / 1000 != 2 && GameCanvas.currentMap.zoneType == 1) {
                           GameCanvas.instance.setDialogText("\u65e0\u6cd5\u653b\u51fb\u76ee\u6807\u5bf9\u8c61\uff01", false);
                           this.resetState();
                           return;
                        }

                        if(GameCanvas.actors[i].objectId > 0 && GameCanvas.actors[i].isPresent()) {
                           Actor3 target = GameCanvas.actors[i];
                           int hostile;
                           // hostile is 0 only when isAllyTarget is false, both are in the same
                           // country and neither has status 5. Every other combination allows the
                           // hit.
                           if(!this.isAllyTarget(target) && target.countryId == this.countryId) {
                              if(!this.hasStatus(5)) {
                                 if(!target.hasStatus(5)) {
                                    hostile = 0;
                                 } else {
                                    hostile = 1;
                                 }
                              } else {
                                 hostile = 1;
                              }
                           } else {
                              hostile = 1;
                           }

                           if(hostile != 0) {
                              if(GameCanvas.actors[i].isDead()) {
                                 this.resetState();
                                 this.game.targetCode = 0;
                                 if(ConfigStore.settings[26] == 0) {
                                    this.game.cycleTarget(true);
                                 }

                                 return;
                              }

                              // Unlike the monster case there is no extra slack: leaving the exact
                              // job range ends the swing.
                              if(!GameCanvas.isWithinRange(GameCanvas.actors[i].posX, GameCanvas.actors[i].posY, Actor.attackRangeTable[this.job])) {
                                 this.resetState();
                                 return;
                              }

                              if(this.bodyAnimState[2] == 1) {
                                 GameCanvas.actors[i].applyHit(Actor.attackPower[this.job], this.job);
                                 GameCanvas.actors[i].showDamage(Actor.attackPower[this.job]);
                              }

                              GameCanvas.actors[i].reactToHit(this);
                              // For actors the objectId is sent instead of the array index, since
                              // array positions are local.
                              this.targetIndex = GameCanvas.actors[i].objectId;
                              this.targetDirection = GameCanvas.actors[i].facing;
                              break;
                           }
                        }
                     }
                  }
                  break;
               default:
                  break;
               }
            }

            if(this.targetIndex != -1) {
               // The attack request is sent once per swing: only while the current action
               // recovered by calcOffset is the swing (8) and the frame state is [0]=0, [2]=2.
               if(calcOffset(this.job, this.sex, this.bodyAnimState, this.facing, this.mountModel) == 8 && this.bodyAnimState[2] == 2 && this.bodyAnimState[0] == 0) {
                  GameCanvas.connection.sendAttack(0, this.facing, this.commandType, this.targetIndex, this.targetDirection, 2, Actor.attackPower[this.job]);
               }
            }

            // During the ten-tick pause set after each swing, nothing else in state 2 runs.
            if(this.swingPauseTicks > 0) {
               --this.swingPauseTicks;
               this.swingPaused = true;
               return;
            }

            // isAtEnd can hold for several ticks, so swingDone keeps this block to a single run
            // per swing.
            if(this.renderer.isAtEnd(this.bodyAnimState) && !this.swingDone) {
               this.swingDone = true;
               // A swing that hit something only clears the hit for the next swing. A swing that
               // hit nothing resets the attack.
               if(this.targetIndex != -1) {
                  this.targetIndex = -1;
               } else {
                  this.resetState();
               }

               // Restarting action 8 with retries left chains the next swing. Otherwise the attack
               // ends, and either way the next swing waits 10 ticks.
               if(this.retries > 0) {
                  this.swingDone = false;
                  this.setBodyAction(8, 0);
               } else {
                  this.resetState();
               }

               this.swingPauseTicks = 10;
            }
         }
         break;
      case 5:
         // Keeps the dead body on animation slot 0.
         if(this.bodyAnimState[1] != 0) {
            this.renderer.moveTo(0, 0, this.bodyAnimState);
            return;
         }
         break;
      case 6:
         // The walk in stepForward only moves while attacking is set, so it is forced on while
         // approaching.
         this.attacking = true;
         switch(this.commandType) {
         case 0:
            if(Monster.monsters != null) {
               for(byte i = 0; i < Monster.monsters.length; ++i) {
                  if(this.game.isSelectedTarget(2, i)) {
                     // Out of reach, the player steers toward the target and falls through to
                     // stepForward below.
                     if(!GameCanvas.isWithinRange(Monster.monsters[i].posX, Monster.monsters[i].posY, this.reach)) {
                        this.chooseDirection(Monster.monsters[i].posX, Monster.monsters[i].posY, this.computeSpeed(), true);
                        break;
                     }

                     if(this.game.awaitingTarget) {
                        // The cast length is converted to draw ticks, for example 2 * 1000 / 100
                        // ms per frame = 20 ticks of progress.
                        this.attackTarget(this.game.quickCastTimes[this.game.castingSlot] * 1000 / GameCanvas.millisPerFrame, true);
                        return;
                     }

                     this.faceToward(Monster.monsters[i].posX, Monster.monsters[i].posY);
                     this.setState((byte)2);
                     return;
                  }
               }
            }
            break;
         case 1:
            for(byte i = 0; i < GameCanvas.actorCount; ++i) {
               if(GameCanvas.actors[i].visible && i == this.game.targetCode % 1000 && GameCanvas.actors[i].objectId > 0 && GameCanvas.actors[i].isPresent()) {
                  if(!GameCanvas.isWithinRange(GameCanvas.actors[i].posX, GameCanvas.actors[i].posY, this.reach)) {
                     this.chooseDirection(GameCanvas.actors[i].posX, GameCanvas.actors[i].posY, this.computeSpeed(), true);
                     break;
                  }

                  if(this.game.awaitingTarget) {
                     // For actors the approach state is cleared before the cast starts; for
                     // monsters it is not.
                     this.resetState();
                     this.attackTarget(this.game.quickCastTimes[this.game.castingSlot] * 1000 / GameCanvas.millisPerFrame, true);
                     return;
                  }

                  this.faceToward(GameCanvas.actors[i].posX, GameCanvas.actors[i].posY);
                  this.setState((byte)2);
                  return;
               }
            }
            break;
         case 4:
            for(byte i = 0; i < GameCanvas.npcs.length; ++i) {
               if(this.game.isSelectedTarget(4, i)) {
                  if(!GameCanvas.isWithinRange(GameCanvas.npcs[i].posX, GameCanvas.npcs[i].posY, this.reach)) {
                     this.chooseDirection(GameCanvas.npcs[i].posX, GameCanvas.npcs[i].posY, this.computeSpeed(), true);
                     break;
                  }

                  this.faceToward(GameCanvas.npcs[i].posX, GameCanvas.npcs[i].posY);
                  // Reaching an NPC sends the talk request and ends the approach immediately.
                  GameCanvas.connection.sendNpcTalk(i);
                  this.resetState();
                  return;
               }
            }
            break;
         case 5:
            for(byte i = 0; i < this.game.itemList.size(); ++i) {
               Effect drop = (Effect)this.game.itemList.elementAt(i);
               // Drops are matched by their spriteId, not by their position in itemList.
               if(this.game.isSelectedTarget(3, drop.spriteId)) {
                  if(!GameCanvas.isWithinRange(drop.posX, drop.posY, this.reach)) {
                     this.chooseDirection(drop.posX, drop.posY, this.computeSpeed(), true);
                     break;
                  }

                  this.game.collect(drop);
                  this.resetState();
                  return;
               }
            }
            break;
         default:
            break;
         }

         // Every branch that did not return, including the out-of-reach ones and commandType 3,
         // takes one walking step this tick.
         this.stepForward();
         return;
      default:
         break;
      }

   }

   /**
    * Returns true only when the player has status 8 and the target's name, with any text up to and
    * including the first "]" removed, matches no non-empty entry of buffNames. Without status 8 it
    * always returns false.
    */
   protected final boolean isAllyTarget(Actor3 target) {
      boolean flagSet;
      if(flagSet = GameCanvas.player.hasStatus(8)) {
         Actor2 named = target;
         String[] names = GameCanvas.instance.buffNames;
         String shortName = "";
         boolean found;
         search: {
            if(names != null) {
               for(int i = 0; i < names.length; ++i) {
                  if(names[i] != null && !names[i].equals("")) {
                     int indexOf;
                     // A name with no "]" past index 0 leaves shortName at its previous value,
                     // which starts as "".
                     if((indexOf = named.name.indexOf("]")) > 0) {
                        shortName = named.name.substring(indexOf + 1);
                     }

                     if(names[i].equals(shortName)) {
                        found = true;
                        break search;
                     }
                  }
               }
            }

            found = false;
         }

         flagSet = !found;
      }

      return flagSet;
   }

   /**
    * Shows the walk action and moves one speed step along the current facing. It returns false
    * when attacking is unset or canStep refuses the move.
    */
   private boolean stepForward() {
      // With nothing selected, no pending command and setting 26 at 0, walking auto-selects the
      // next target.
      if(!this.commandPending && this.game.targetCode == 0 && ConfigStore.settings[26] == 0) {
         this.game.cycleTarget(true);
      }

      this.setBodyAction(5, 0);
      if(this.attacking && this.canStep(this.facing, this.computeSpeed(), true)) {
         this.posX += Actor.dirX[this.facing] * this.computeSpeed();
         this.posY += Actor.dirY[this.facing] * this.computeSpeed();
         return true;
      } else {
         return false;
      }
   }

   /**
    * Switches the body animation to the slot for the given action, job, sex and facing. The value
    * argument goes to the renderer as the start frame.
    */
   private void setBodyAction(int param, int value) {
      if(this.mountModel > 0) {
         this.updateFrame();
         // Mounted actions sit 12 slots after the unmounted ones.
         param += 12;
      }

      int slot;
      int pos = param + this.job * 48;
      switch(this.facing) {
      case 0:
         pos++;
         break;
      case 1:
         pos += 2;
         break;
      case 2:
      default:
         break;
      case 3:
         pos += 2;
      }

      // Each job spans 48 slots and each sex 24 within it. For example, action 8, job 1, facing 0,
      // sex 1 gives 8 + 48 + 1 + 24 = 81.
      slot = pos + this.sex * 24;
      // Leaves a running animation alone when the slot is already current, so calling this every
      // tick does not restart it.
      if(this.bodyAnimState[1] != slot) {
         this.renderer.moveTo(slot, value, this.bodyAnimState);
      }

   }

   /**
    * Steps the cast progress once per draw tick. It fires the attack exactly once, when progress
    * equals progressTarget, and returns true only after progress has passed it. With a target of
    * 3, calls at 0, 1, 2 and 3 return false (the one at 3 fires), and the next call returns true.
    */
   private boolean advanceAttack() {
      if(this.progress <= this.progressTarget) {
         if(this.progress == this.progressTarget) {
            this.aggro = true;

            // Failures from sending the attack are swallowed, so the cast still completes.
            try {
               if(this.blocked) {
                  this.game.castSelectedSkill();
               } else {
                  NetworkClient.sendBasicAttack();
               }
            } catch (Exception ignored) {
               ;
            }
         }

         ++this.progress;
         if(this.progress == this.progressTarget) {
            this.aggro = true;
         }

         return false;
      } else {
         return true;
      }
   }

   /**
    * Draws the marker image four times with transforms 0, 2, 1 and 3 and anchors 24 and 20: two
    * copies above the feet point and two below it.
    */
   public final void drawMarker() {
      Image image = GameCanvas.panels[0].getImage(38);
      int x = this.posX - GameCanvas.currentMap.viewX;
      int y = this.posY - GameCanvas.currentMap.viewY - image.getHeight();
      GraphicsUtil.drawRegion(GameCanvas.graphics, image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, 24);
      GraphicsUtil.drawRegion(GameCanvas.graphics, image, 0, 0, image.getWidth(), image.getHeight(), 2, x, y, 20);
      GraphicsUtil.drawRegion(GameCanvas.graphics, image, 0, 0, image.getWidth(), image.getHeight(), 1, x, y + image.getHeight(), 24);
      GraphicsUtil.drawRegion(GameCanvas.graphics, image, 0, 0, image.getWidth(), image.getHeight(), 3, x, y + image.getHeight(), 20);
      if(this.game.targetCode == 0 && this.showShadow) {
         this.game.drawTargetMarker(this.posX - GameCanvas.currentMap.viewX, this.posY - GameCanvas.currentMap.viewY, 2);
      }

   }

   /**
    * Draws the cast bar only while 0 < progress < progressTarget. In the swing state it completes
    * the progress at once, so the bar ends when the swing starts.
    */
   public final void drawProgress() {
      try {
         if(this.progressTarget <= 0 || this.progress >= this.progressTarget) {
            return;
         }

         if(this.state == 3) {
            PanelPainter.drawTimeBar(this.graphics, this.progress, this.progressTarget);
            return;
         }

         if(this.state == 2) {
            this.progress = this.progressTarget;
         }
      } catch (Exception ignored) {
         ;
      }

   }

   /**
    * The pending flag makes state 2 and 6 logic treat the swing as aimed at a target, which stops
    * stepForward from auto-selecting another one.
    */
   public final void setCommand(byte commandType, byte reach) {
      this.commandPending = true;
      this.commandType = commandType;
      this.reach = reach;
   }

   /**
    * Starts a timed cast of the given tick count (state 3) after player-target checks, or shows a
    * refusal message and resets. A target counts as a player when targetCode / 1000 is 1, or when
    * it is 5 and the quick slot's target type is 1 or 5. Other targets go straight to the cast.
    */
   public final void attackTarget(int duration, boolean z) {
      if(GameCanvas.instance.targetCode / 1000 == 1 && GameCanvas.player.characterLevel < 16) {
         GameCanvas.instance.setDialogText("\u60a8\u5fc5\u987b\u8fbe\u523016\u7ea7\u624d\u80fd\u653b\u51fb\u76ee\u6807\uff01", false);
         GameCanvas.player.resetState();
      } else if(GameCanvas.instance.targetCode / 1000 != 1 && (GameCanvas.instance.quickTargetTypes[this.game.castingSlot] != 5 && GameCanvas.instance.quickTargetTypes[this.game.castingSlot] != 1 || GameCanvas.instance.targetCode / 1000 != 5) || GameCanvas.player.characterLevel < 16 || GameCanvas.actors[GameCanvas.instance.targetCode % 1000].characterLevel >= 16) {
         if(this.hasStatus(9) && GameCanvas.instance.targetCode / 1000 == 1) {
            GameCanvas.instance.setDialogText("\u60a8\u6b63\u5904\u4e8e\u548c\u5e73\u4fdd\u62a4\u72b6\u6001", false);
            this.resetState();
         } else {
            // Refuses when the player target has status 9. The actors lookup only runs once the
            // earlier terms are false.
            if(GameCanvas.instance.targetCode / 1000 != 1 && GameCanvas.instance.targetCode / 1000 != 5 || !GameCanvas.actors[GameCanvas.instance.targetCode % 1000].hasStatus(9) || GameCanvas.instance.targetCode / 1000 != 1 && (GameCanvas.instance.quickTargetTypes[this.game.castingSlot] != 5 && GameCanvas.instance.quickTargetTypes[this.game.castingSlot] != 1 || GameCanvas.instance.targetCode / 1000 != 5)) {
               // Player targets in a zone of type 1 are refused; everything else starts the cast.
               if(GameCanvas.instance.targetCode / 1000 != 1 && (GameCanvas.instance.quickTargetTypes[this.game.castingSlot] != 5 && GameCanvas.instance.quickTargetTypes[this.game.castingSlot] != 1 || GameCanvas.instance.targetCode / 1000 != 5) || GameCanvas.currentMap.zoneType != 1) {
                  // blocked makes advanceAttack cast the selected skill instead of sending a basic
                  // attack.
                  this.blocked = true;
                  this.progress = 0;
                  this.progressTarget = (byte)duration;
                  this.setState((byte)3);
               } else {
                  GameCanvas.instance.setDialogText("\u65e0\u6cd5\u653b\u51fb\u76ee\u6807\u5bf9\u8c61\uff01", false);
                  this.resetState();
               }
            } else {
               GameCanvas.instance.setDialogText("\u5bf9\u65b9\u5904\u4e8e\u548c\u5e73\u4fdd\u62a4\u72b6\u6001\uff01", false);
               this.resetState();
            }
         }

      } else {
         GameCanvas.instance.setDialogText("\u5bf9\u65b9\u5904\u4e8e\u65b0\u624b\u4fdd\u62a4\u72b6\u6001\uff01", false);
         GameCanvas.player.resetState();
      }
   }

   /**
    * Resets identity, position, labels and effects, then reads the fields in order: objectId int,
    * name UTF, sex, job and country bytes, map id int, x and y shorts, four appearance bytes, and
    * an animPhase byte.
    */
   public final void readFullState(DataInputStream stream) {
      try {
         this.name = "";
         this.objectId = 0;
         this.mountModel = 0;
         this.posX = 0;
         this.posY = 0;
         this.title = "";
         this.subtitle = "";
         this.chatTicks = 0;
         this.note = "";
         this.autoBattleVariant = -1;
         this.effects = null;
         this.objectId = stream.readInt();
         this.name = stream.readUTF();
         this.sex = stream.readByte();
         this.job = stream.readByte();
         this.countryId = stream.readByte();
         this.game.mapId = stream.readInt();
         this.posX = stream.readShort();
         this.posY = stream.readShort();
         // The camera is centred right after the position is read, before anything is drawn at the
         // new spot.
         this.centerCamera();
         this.facing = 2;
         this.setState((byte)0);
         (new StringBuffer()).append("\u73a9\u5bb6\u521d\u59cb\uff1a ").append(this.state).append("country=").append(this.countryId).append(",sex=").append(this.sex).append(",job=").append(this.job).append("\u5750\u6807:  ").append(this.posX).append(", ").append(this.posY).toString();
         GameCanvas.doNothing();
         // Entering with new full state zeroes every skill cooldown.
         if(GameCanvas.instance.cooldowns != null) {
            for(int i = 0; i < GameCanvas.instance.cooldowns.length; ++i) {
               GameCanvas.instance.cooldowns[i] = 0;
            }
         }

         // Of the four appearance bytes, only the first, second and fourth reach configureSlots.
         byte appearance1 = stream.readByte();
         byte appearance2 = stream.readByte();
         byte appearanceKind = stream.readByte();
         byte appearance3 = stream.readByte();
         byte first;
         byte second;
         if(appearanceKind < 6) {
            first = this.sex;
            second = this.countryId;
         }

         first = this.countryId;
         second = this.sex;
         this.configureSlots(first, this.job, appearance1, appearance2, appearance3);
         this.animPhase = stream.readByte();
         // Any earlier selection refers to the previous scene, so the target is cleared.
         this.game.targetCode = 0;
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Reads one byte and applies it as the mount model; read errors are printed and ignored.
    */
   public final void readModelId(DataInputStream stream) {
      try {
         byte modelId = stream.readByte();
         (new StringBuffer()).append("\u9a6c\u7684\u6a21\u578bID:  ").append(modelId).toString();
         GameCanvas.doNothing();
         this.setMountModel(modelId);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Reads the level short, then health, max health, mana and max mana shorts, then exp and
    * next-level exp ints.
    */
   public final void readStats(DataInputStream stream) {
      try {
         short newLevel = stream.readShort();
         // The level-up effect plays only for a one-level gain from a known level. The first load,
         // where the level is 0, and larger jumps show nothing.
         if(this.characterLevel > 0 && this.characterLevel == newLevel - 1) {
            this.addEffect(2);
            this.facing = 2;
         }

         this.characterLevel = newLevel;
         this.health = stream.readShort();
         this.maxHealth = stream.readShort();
         this.mana = stream.readShort();
         this.maxMana = stream.readShort();
         this.exp = stream.readInt();
         this.nextLevelExp = stream.readInt();
         (new StringBuffer()).append("\u8840\u84dd: ").append(this.health).append(", ").append(this.maxHealth).append(", ").append(this.mana).append(", ").append(this.maxMana).append(", ").append(this.exp).append(", ").append(this.nextLevelExp).toString();
         GameCanvas.doNothing();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * True while the attack flag is set or a cast is running, and, unless z is true, also during a
    * swing. startInteraction passes false, so a swing blocks new commands.
    */
   public final boolean shouldWait(boolean z) {
      if(this.aggro) {
         return true;
      } else if(this.progress < this.progressTarget) {
         return true;
      } else {
         return !z && this.attackInProgress;
      }
   }

   /**
    * Entering a state also starts its animation. State 3 starts the swing action at frame 1, or at
    * frame 4 for job 2, and state 5 notifies the game of the death.
    */
   public final void setState(byte newState) {
      this.state = newState;
      switch(newState) {
      case 1:
      case 4:
      default:
         break;
      case 2:
         this.swingDone = false;
         this.attackInProgress = true;
         // Allows up to five chained swings before the attack ends on its own.
         this.retries = 5;
         this.setBodyAction(8, 0);
         break;
      case 3:
         int param = 1;
         if(this.job == 2) {
            param = 4;
         }

         this.setBodyAction(8, param);
         return;
      case 5:
         this.game.onPlayerDied();
      }

   }

   /**
    * Status 23 blocks all key actions and only resets the player.
    */
   public final void onKeyPressed(int key) {
      if(this.hasStatus(23)) {
         this.resetState();
      } else {
         this.game.awaitingTarget = false;
         // Keys 8192, 16384, 32768 and 65536 walk with facing 0, 2, 3 and 1; key 131072 acts on
         // the selected target.
         switch(key) {
         case 8192:
            this.beginAction((byte)0);
            break;
         case 16384:
            this.beginAction((byte)2);
            break;
         case 32768:
            this.beginAction((byte)3);
            break;
         case 65536:
            this.beginAction((byte)1);
            break;
         case 131072:
            this.startInteraction();
            break;
         default:
            break;
         }

         // Any key press cancels a pending tap-to-move.
         GameCanvas.pointerX = 0;
         GameCanvas.pointerY = 0;
      }
   }

   /**
    * Acts on the selected target by kind (targetCode / 1000). Targets in range act at once or
    * start a swing (state 2); targets out of range make the player approach (state 6).
    */
   public final void startInteraction() {
      if(this.game.targetCode == 0) {
         if(ConfigStore.settings[26] == 0) {
            this.game.cycleTarget(true);
         }

      } else if(!this.shouldWait(false)) {
         // commandType 3 applies unless a branch below sets another one.
         this.commandType = 3;
         switch(this.game.targetCode / 1000) {
         case 1:
         case 5:
            for(byte i = 0; i < GameCanvas.actorCount; ++i) {
               if(GameCanvas.actors[i].visible && i == this.game.targetCode % 1000 && GameCanvas.actors[i].objectId > 0 && GameCanvas.actors[i].isPresent()) {
                  if(!this.isAllyTarget(GameCanvas.actors[i])) {
                     // a peaceful player of the same country opens a request instead of an attack
                     if(!this.hasStatus(5) && this.countryId == GameCanvas.actors[i].countryId && !GameCanvas.actors[i].hasStatus(5)) {
                        this.game.showPlayerMenu(Protocol.PLAYER_MENU, GameCanvas.actors[i].objectId);
                        GameCanvas.requestPending = true;
                        GameCanvas.requestName = GameCanvas.actors[i].name;
                        GameCanvas.requestIndex = i;
                        return;
                     }
                  }

                  this.setCommand((byte)1, Actor.attackRangeTable[this.job]);
                  this.faceToward(GameCanvas.actors[i].posX, GameCanvas.actors[i].posY);
                  // Faces the target first, then swings at once if it is in reach, or walks toward
                  // it.
                  this.setState(GameCanvas.isWithinRange(GameCanvas.actors[i].posX, GameCanvas.actors[i].posY, this.reach)?(byte)2:(byte)6);
                  return;
               }
            }

            return;
         case 2:
            if(Monster.monsters != null) {
               for(byte i = 0; i < Monster.monsters.length; ++i) {
                  if(this.game.isSelectedTarget(2, i)) {
                     // Same-country monsters cannot be attacked, so the command is ignored.
                     if(Monster.monsters[i].countryId == this.countryId) {
                        return;
                     }

                     this.setCommand((byte)0, Actor.attackRangeTable[this.job]);
                     if(GameCanvas.isWithinRange(Monster.monsters[i].posX, Monster.monsters[i].posY, this.reach)) {
                        this.faceToward(Monster.monsters[i].posX, Monster.monsters[i].posY);
                        this.setState((byte)2);
                     } else {
                        this.setState((byte)6);
                     }

                     return;
                  }
               }
            }
            break;
         case 3:
            for(byte i = 0; i < this.game.itemList.size(); ++i) {
               Effect drop = (Effect)this.game.itemList.elementAt(i);
               if(this.game.isSelectedTarget(3, drop.spriteId)) {
                  // Drops and NPCs use a fixed 15 px reach.
                  this.setCommand((byte)5, (byte)15);
                  if(GameCanvas.isWithinRange(drop.posX, drop.posY, this.reach)) {
                     this.game.collect(drop);
                     this.resetState();
                  } else {
                     this.setState((byte)6);
                  }

                  return;
               }
            }
            break;
         case 4:
            for(byte i = 0; i < GameCanvas.npcs.length; ++i) {
               if(this.game.isSelectedTarget(4, i)) {
                  this.setCommand((byte)4, (byte)15);
                  if(GameCanvas.isWithinRange(GameCanvas.npcs[i].posX, GameCanvas.npcs[i].posY, this.reach)) {
                     this.faceToward(GameCanvas.npcs[i].posX, GameCanvas.npcs[i].posY);
                     GameCanvas.connection.sendNpcTalk(i);
                     this.resetState();
                  } else {
                     this.setState((byte)6);
                  }

                  return;
               }
            }

            return;
         default:
            break;
         }

      }
   }

   /**
    * Key walking is ignored during a swing. It cuts a running cast short and clears the attack
    * flag.
    */
   private void beginAction(byte newFacing) {
      if(!this.attackInProgress) {
         if(this.progress < this.progressTarget) {
            this.progress = this.progressTarget;
         }

         this.aggro = false;
         this.attacking = true;
         this.facing = newFacing;
         this.setState((byte)1);
      }

   }

   /**
    * Releasing a direction key stops the walk, except while dead, where the state must stay 5.
    */
   public final void onKeyUp(int key) {
      switch(key) {
      case 8192:
      case 16384:
      case 32768:
      case 65536:
         if(this.state != 5) {
            this.resetState();
         }
      default:
      }

   }

   /**
    * Draws only while in the world. Besides drawing, it advances the body animation, runs the cast
    * progress in state 3 and handles taps on the player's own body.
    */
   public final void draw() {
      if(GameCanvas.inWorld) {
         if(this.isDead()) {
            GameCanvas.autoMode = false;
            this.drawCorpse();
         } else {
            this.drawEffects(this.facing != 2);
            int x = this.posX - GameCanvas.currentMap.viewX + Actor.dirX[this.facing] * 0;
            int y = this.posY - GameCanvas.currentMap.viewY + Actor.dirY[this.facing] * 0;
            // The mounted body is raised 2 px for sex 0, and 4 px more for mount models above 6.
            if(this.mountModel > 0 && this.sex == 0) {
               y -= 2;
            }

            if(this.mountModel > 6) {
               y -= 4;
            }

            // Facing 1 uses flip mode 2 (mirrored) with the same frames.
            this.renderer.drawWithOffsets(x, y, this.bodyAnimState, this.facing == 1?2:0, this.colorIndex, this.slotTable);
            if(this.state == 3) {
               // The cast animation is held until advanceAttack reports that the progress has
               // finished. At the end of the animation the swing state starts.
               if(this.advanceAttack()) {
                  this.renderer.advance(this.bodyAnimState);
               }

               if(this.renderer.isAtEnd(this.bodyAnimState)) {
                  this.setState((byte)2);
                  this.aggro = false;
               }
            } else if(!this.swingPaused && (this.bodyAnimState[2] != 1 || this.progress >= this.progressTarget)) {
               this.renderer.advance(this.bodyAnimState);
            }

            if(GameCanvas.isTouchEnabled() && GameCanvas.isRectTouched(this.posX - this.bodyWidth / 2 - GameCanvas.currentMap.viewX, this.posY - this.bodyHeight - GameCanvas.currentMap.viewY, this.bodyWidth, this.bodyHeight)) {
               // Tapping the body while the player itself is selected acts like the action key;
               // any other tap clears the selection.
               if(this.game.isSelectedTarget(0, 0)) {
                  this.game.handleKey(131072);
               } else {
                  this.game.targetCode = 0;
               }
            }

            this.drawEffects(this.facing == 2);
            // animPhase -1 means no overlay effect.
            if(this.animPhase != -1 && GameCanvas.effectSprite != null) {
               GameCanvas.effectSprite.moveTo(this.animPhase, 0, this.params);
               GameCanvas.effectSprite.drawAt(this.posX - GameCanvas.currentMap.viewX, this.posY - GameCanvas.currentMap.viewY + 5, this.params, 0);
               GameCanvas.effectSprite.advance(this.params);
            }

            if(this.autoBattleVariant != -1 && this.effects != null && GameCanvas.autoBattleSprite != null) {
               GameCanvas.autoBattleSprite.moveTo(16, 0, this.values);
               GameCanvas.autoBattleSprite.drawWithOffsets(this.posX - GameCanvas.currentMap.viewX, this.posY - GameCanvas.currentMap.viewY + 5, this.values, 0, -1, this.effects);
               GameCanvas.autoBattleSprite.advance(this.values);
            }

         }
      }
   }

   /**
    * Labels are stacked upward from bodyHeight+10 px above the feet: name, then title, subtitle
    * and tag, each moving drawY up. A mount raises the stack one font line. Anchor 33 places each
    * label bottom-centred.
    */
   public final void drawOverhead(boolean onScreen) {
      if(onScreen) {
         int labelGap = this.bodyHeight + 10;
         int drawY = this.posY - labelGap - GameCanvas.currentMap.viewY;
         if(this.mountModel > 0) {
            drawY -= GameCanvas.fontHeight;
         }

         int hintX = this.posX - GameCanvas.currentMap.viewX + (this.bodyWidth >> 1) - 10;
         // hintY lands one font line below the feet, or at the feet when mounted; the hint box is
         // 8 characters wide plus 4 px.
         int hintY = drawY + labelGap + GameCanvas.fontHeight;
         int width = (GameCanvas.charWidth << 3) + 4;
         byte height = GameCanvas.fontHeight;
         if(this.followingPath && this.showPathHint) {
            PanelPainter.drawCachedOverlay(this.graphics, hintX - (width >> 1), hintY - height, width, height, GameCanvas.getColor((byte)0), GameCanvas.getColor((byte)0));
            GameCanvas.drawPlainLabel(GameCanvas.graphics, "\u6309\u53f3\u8f6f\u952e\u4e2d\u65ad\u5bfb\u8def", hintX, hintY, 16777215, 33, false);
         }

         if(this.hasStatus(10) || this.hasStatus(11)) {
            if(GameCanvas.isTouchEnabled()) {
               PanelPainter.drawLabelCentered(this.graphics, hintX, hintY, "\u70b9\u51fb\u5de6\u4e0a\u89d2\u5934\u50cf\u505c\u6b62\u6302\u673a");
            } else {
               PanelPainter.drawLabelCentered(this.graphics, hintX, hintY, "\u6309*\u952e\u505c\u6b62\u6302\u673a");
            }
         }

         if(this.name != null) {
            int style;
            // Status 5 selects style 14 without an outline, otherwise style 15 with one. Status 9
            // then overrides the style but keeps the outline flag.
            boolean outlined = (style = this.hasStatus(5)?14:15) != 14;
            if(this.hasStatus(9)) {
               style = 2;
            }

            GameCanvas.drawLabel(GameCanvas.graphics, this.name, this.posX - GameCanvas.currentMap.viewX, drawY, (byte)style, 33, outlined);
            drawY -= GameCanvas.fontHeight + 2;
         }

         // Settings 25 and 12 switch the title and subtitle off when non-zero; subtitle and tag
         // equal to the fixed placeholder string are skipped.
         if(ConfigStore.settings[25] == 0 && this.title != null && !this.title.equals("")) {
            GameCanvas.drawLabel(GameCanvas.graphics, this.title, this.posX - GameCanvas.currentMap.viewX, drawY, (byte)20, 33, true);
            drawY -= GameCanvas.fontHeight;
         }

         if(this.subtitle != null && !this.subtitle.equals("") && !this.subtitle.equals("\u65e0") && ConfigStore.settings != null && ConfigStore.settings[12] == 0) {
            GameCanvas.drawLabel(GameCanvas.graphics, this.subtitle, this.posX - GameCanvas.currentMap.viewX, drawY, (byte)21, 33, true);
            drawY -= GameCanvas.fontHeight + 2;
         }

         if(this.tag != null && !this.tag.equals("") && !this.tag.equals("\u65e0")) {
            GameCanvas.drawLabel(GameCanvas.graphics, this.tag, this.posX - GameCanvas.currentMap.viewX, drawY, (byte)21, 33, true);
         }

         this.drawChat();
         this.drawMount(onScreen);
         this.drawLabel();
      }
   }

   /**
    * Places the player at the bottom centre of the spawn tile, for example tile 123 on 50 columns
    * gives (23*24+12, 2*24+24) = (564, 72). It then recentres the camera and reports the position.
    */
   public final void placeAtSpawn() {
      this.posX = (short)(GameCanvas.currentMap.spawnTileIndex % GameCanvas.currentMap.cols * 24 + 12);
      this.posY = (short)(GameCanvas.currentMap.spawnTileIndex / GameCanvas.currentMap.cols * 24 + 24);
      this.centerCamera();
      // When config bit 1 is 0, the map buffer is marked for redraw after the jump.
      if(ConfigStore.getBit(1) == 0) {
         GameCanvas.currentMap.bufferReady = false;
      }

      GameCanvas.connection.sendSpawnPosition();
   }

   /**
    * Turns a tap on the map into a one-entry auto path to the tapped tile on the current map.
    */
   public final void handleMove() {
      if(GameCanvas.pointerX < 0 || GameCanvas.pointerX > 240 || GameCanvas.pointerY > 320) {
         return;
      }

      // Only acts on screen 4 with touch enabled, above y 290 (bottom bar area), when the pointer
      // is non-zero and the player is alive.
      if(!(GameCanvas.currentScreen != 4 || !GameCanvas.isTouchEnabled() || GameCanvas.pointerY >= 290) && (GameCanvas.pointerX != 0 || GameCanvas.pointerY != 0) && !this.isDead()) {
         if(!GameCanvas.dialogOpen && !GameCanvas.menuOpen && GameCanvas.instance.lockCount <= 0 && !GameCanvas.editing) {
            (new StringBuffer()).append("\u79fb\u52a8: ").append(GameCanvas.pointerX).append(", ").append(GameCanvas.pointerY).toString();
            GameCanvas.doNothing();
            // A one-entry tiles array is reused; any other size is replaced.
            if(this.tiles == null || this.tiles.length != 1) {
               this.tiles = new int[1][2];
            }

            this.tiles[0][0] = GameCanvas.instance.mapId;
            // Screen point plus view offset gives the tile: with view (0,0), cols 50 and a tap at
            // (100,60), the tile is 100/24 + 60/24*50 = 4 + 100 = 104.
            this.tiles[0][1] = (short)((GameCanvas.pointerX + GameCanvas.currentMap.viewX) / 24 + (GameCanvas.pointerY + GameCanvas.currentMap.viewY) / 24 * GameCanvas.currentMap.cols);
            this.computePath();
            (new StringBuffer()).append("\u79fb\u52a8\u5230\u6307\u5b9a\u7a7a\u5730: ").append(GameCanvas.pointerX).append(", ").append(GameCanvas.pointerY).toString();
            GameCanvas.doNothing();
            // Zeroing the pointer consumes the tap so that the next tick does not plan again.
            GameCanvas.pointerX = 0;
            GameCanvas.pointerY = 0;
         }

      }
   }

   /**
    * Reads a count byte, then count pairs of ints (map id, tile index) as path entries, and plans
    * the leg for the current map.
    */
   public final void readAutoPath(DataInputStream stream) throws IOException {
      this.showPathHint = true;
      byte count = stream.readByte();
      this.tiles = new int[count][2];

      for(int i = 0; i < count; ++i) {
         this.tiles[i][0] = stream.readInt();
         this.tiles[i][1] = stream.readInt();
         (new StringBuffer()).append("\u81ea\u52a8\u5bfb\u8def").append(count).append(": ").append(i).append(" :  ").append(this.tiles[i][0]).append(", ").append(this.tiles[i][1]).toString();
         GameCanvas.doNothing();
      }

      this.computePath();
   }

   /**
    * Plans waypoints only for entries on the current map. GameCanvas.pathing is true during
    * planning.
    */
   public final void computePath() {
      GameCanvas.pathing = true;

      int i;
      for(i = 0; i < this.tiles.length; ++i) {
         // If several entries match the current map, the last one's waypoints are kept.
         if(GameCanvas.instance.mapId == this.tiles[i][0]) {
            this.waypoints = this.findPath(GameCanvas.currentMap, this.tiles[i][1], this.posX / 24, this.posY / 24);
            // An unreachable tile aborts and resets the player instead of following an empty path.
            if(this.waypoints == null) {
               GameCanvas.pathing = false;
               this.resetState();
               return;
            }
         }
      }

      // Path following is switched on even when no entry matched the current map.
      this.followingPath = true;
      this.targetX = this.posX;
      this.targetY = this.posY;
      // reversePath is set from whether the player is nearer the first waypoint.
      this.reversePath = this.isNearerToFirst(this.posX, this.posY);
      GameCanvas.pathing = false;
   }

   /**
    * Centres a 240x290 view on the point 25 px above the player (posY - 145 = posY - 25 - 145 +
    * 25), then clamps it to the map. For example, posX 100 gives viewX -20, clamped to 0.
    */
   public final void centerCamera() {
      GameCanvas.currentMap.viewX = this.posX - 120;
      GameCanvas.currentMap.viewY = this.posY - 145;
      if(GameCanvas.currentMap.viewX < 0) {
         GameCanvas.currentMap.viewX = 0;
      }

      if(GameCanvas.currentMap.viewY < 0) {
         GameCanvas.currentMap.viewY = 0;
      }

      // The upper clamps run last, so on a map narrower than 240 px (or shorter than 290) the view
      // ends negative.
      if(GameCanvas.currentMap.viewX > GameCanvas.currentMap.pixelWidth - 240) {
         GameCanvas.currentMap.viewX = GameCanvas.currentMap.pixelWidth - 240;
      }

      if(GameCanvas.currentMap.viewY > GameCanvas.currentMap.pixelHeight - 290) {
         GameCanvas.currentMap.viewY = GameCanvas.currentMap.pixelHeight - 290;
      }

   }

   /**
    * Ends any command, swing and cast before the inherited reset. Forcing progress to
    * progressTarget makes drawProgress and shouldWait see no running cast.
    */
   public final void resetState() {
      this.commandPending = false;
      this.attackInProgress = false;
      this.retries = 0;
      this.progress = this.progressTarget;
      super.resetState();
   }

   /**
    * Reads health and mana shorts and the status bit set (long). It then updates the status-driven
    * overlays and cooldowns, and moves the state into or out of death.
    */
   public final void readSyncState(DataInputStream stream) {
      try {
         this.health = stream.readShort();
         this.mana = stream.readShort();
         this.statusFlags = stream.readLong();
         // Status 10 picks overlay variant 2 and status 11 variant 1. The frames are copied only
         // when the variant changes, so repeated syncs keep the same array.
         if(this.hasStatus(10)) {
            if(this.autoBattleVariant != 2) {
               this.autoBattleVariant = 2;
               int[][] is = Actor.copyFrames(16, this.autoBattleVariant);
               // Sizes every row from row 1, so copyFrames must return at least two rows of equal
               // length.
               this.effects = new int[is.length][is[1].length];

               for(int i = 0; i < is.length; ++i) {
                  for(int j = 0; j < is[i].length; ++j) {
                     this.effects[i][j] = is[i][j];
                  }
               }
            }
         } else if(this.hasStatus(11)) {
            if(this.autoBattleVariant != 1) {
               this.autoBattleVariant = 1;
               int[][] is = Actor.copyFrames(16, this.autoBattleVariant);
               this.effects = new int[is.length][is[1].length];

               for(int i = 0; i < is.length; ++i) {
                  for(int j = 0; j < is[i].length; ++j) {
                     this.effects[i][j] = is[i][j];
                  }
               }
            }
         } else {
            this.autoBattleVariant = -1;
            this.effects = null;
         }

         // Status 56 zeroes every cooldown except slot id 5011.
         if(this.hasStatus(56)) {
            for(int i = 0; i < GameCanvas.instance.cooldowns.length; ++i) {
               if(GameCanvas.instance.quickIds[i] != 5011) {
                  GameCanvas.instance.cooldowns[i] = 0;
               }
            }
         }

         if(this.hasStatus(40)) {
            for(int i = 0; i < GameCanvas.instance.cooldowns.length; ++i) {
               // Status 40 caps each cooldown at half its maximum, except slot id 6021; for
               // example, with a maximum of 30, a value of 20 drops to 15.
               if(GameCanvas.instance.cooldowns[i] > GameCanvas.instance.quickCooldowns[i] >> 1 && GameCanvas.instance.quickIds[i] != 6021) {
                  GameCanvas.instance.cooldowns[i] = (short)(GameCanvas.instance.quickCooldowns[i] >> 1);
               }
            }
         }

         // Health decides death: alive in state 5 returns to standing, and dead in any other state
         // enters state 5 and clears commands.
         if(!this.isDead()) {
            if(this.state == 5) {
               this.setState((byte)0);
            }

         } else if(this.state != 5) {
            this.setState((byte)5);
            this.resetState();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }
}
