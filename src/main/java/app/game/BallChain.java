/*
 * Moves a run of balls along a Trajectory and links later runs through next, forming a list that
 * advanceChain walks recursively each frame. offset is the path distance of the first ball, and
 * each later ball sits one 32-unit slot further on. headPos acts as the run's speed: it is eased
 * toward a target whose value and rate depend on state, and offset integrates it. Touching runs
 * merge, collectMatches removes groups of three or more of one type and splits off the tail, and
 * tryInsert adds a shot ball that glides onto the path over later frames.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.List;

public class BallChain {

	private List<Ball> balls;

	/**
	 * Path distance of the first ball. It is negative while the run is still before the start of
	 * the path.
	 */
	private float offset;

	private Trajectory trajectory;

	/**
	 * 1 is STAY, 2 is HIT, 3 is BREAK and 4 is WINSH. A run in any state except STAY drops to 0
	 * when it reaches its target speed.
	 */
	private byte state = 1;

	private final static int LINK_STAY = 1;

	private final static int LINK_HIT = 2;

	private final static int LINK_BREAK = 3;

	private final static int LINK_WINSH = 4;

	private float headPos;

	/**
	 * Output buffer for trajectory.pointAt: x, y and the direction passed to aimAt.
	 */
	private float[] point = new float[3];

	private boolean falling;

	private int spacing;

	private int streak;

	/**
	 * Cruise speed, used only when no run precedes this one.
	 */
	private float targetPos;

	public BallChain next;

	public BallChain(Trajectory trajectory, float offset) {
		balls = new ArrayList<>();
		this.trajectory = trajectory;
		this.offset = offset;
	}

	public int size() {
		return balls.size();
	}

	public int typeAt(int idx) {
		Ball ball = balls.get(idx);
		return ball.getType();
	}

	public void setState(byte state) {
		this.state = state;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public void drawFront(SpriteBatch spriteBatch) {
		for (int i = 0; i < balls.size(); i++) {
			Ball ball = balls.get(i);
			if (ball.getTag() == 1) {
				ball.draw(spriteBatch);
			}

		}
	}

	/**
	 * Advances this run and then, by recursion, every run after it. prevChain is the last run
	 * behind this one on the path that still has balls, or null for the first run.
	 */
	public void advanceChain(BallChain prevChain, float dt) {
		float chainSpeed = 0f;
		float headTarget = targetPos; 
 
		// An empty run unlinks itself and passes the same prevChain on, so its two neighbours
		// become adjacent.
		if (balls.size() == 0) {
			if (prevChain != null) {
				prevChain.next = next;
			}
			if (next != null) {
				next.advanceChain(prevChain, dt);
			}
			return;
		}

		Ball head = balls.get(0);

		Ball target = null;

		if (prevChain != null && prevChain.balls.size() > 0) {
			target = prevChain.balls.get(prevChain.balls.size() - 1);
		}
		boolean undying = false;

		// When the previous run's tail has the same type as this head, this run is pulled
		// backwards at target speed -270 so that the two meet.
		if (target != null && target.getType() == head.getType()
				&& target.getChainPos() > 32) {
			undying = true;
		}

		// If the run lies wholly before -16 and the next run is already past 16, the run is parked
		// just before -16. Otherwise it starts falling in once every run ends before 200.
		if (state != 1 && falling == false && offset < 0) {
			if ((offset + balls.size() * 32 < (0 - 16))
					&& next != null && next.offset > 16) {
				this.offset = 0 - 16 - balls.size() * 32;
			} else {
				float maxLen = maxLength();
				if (maxLen < 200) {
					falling = true;
				}
			}
		}

		if (state == LINK_WINSH) {
			chainSpeed = 90f;
		} else if (state == LINK_BREAK) {
			chainSpeed = 80f;
		} else if (undying) {
			chainSpeed = 420;
			headTarget = -270f;
		} else if (state == LINK_STAY) {
			chainSpeed = 320f;
		} else if (state == LINK_HIT) {
			chainSpeed = 560f;
		} else if (falling) {
			if (falling = offset < 0) {
				if (maxLength() >= 600) {
					falling = false;
					chainSpeed = 0f;
				} else {
					// The easing rate is 33 with spacing 0 and 80 with spacing 564. Falling stops
					// once the runs reach 600 or offset is no longer negative.
					chainSpeed = (80 + spacing / 12 - 47);
					headTarget = 240f / 2f;
				}
			} else {
				chainSpeed = 0f;
			}
		} else {
			if (prevChain != null) {
				headTarget = 0f;
			}
			chainSpeed = (headPos != headTarget ? 180 : 0);
		}

		float stepTime = dt;
		if (chainSpeed != 0f) {
			if (headPos > headTarget) {
				chainSpeed = -chainSpeed;
			}
			float oldPos = headPos;

			float newPos = headPos + chainSpeed * dt;
			boolean landing = false;

			if (chainSpeed > 0) {
				landing = newPos > headTarget;
			} else {
				landing = newPos < headTarget;
			}
			// Example: headPos 100, target 120, rate 180 and dt 0.2 would reach 136. corrTime is
			// 20/180, about 0.11 s; the remaining 0.09 s at 120 adds about 10.7, and the eased
			// part adds 0.11 × 110, about 12.2.
			if (landing) {
				// Correct for overshoot
				float corrTime = (headTarget - oldPos) / chainSpeed;
				offset += (dt - corrTime) * headTarget;
				stepTime = corrTime;
				if (state != LINK_STAY)
					state = 0;
				newPos = headTarget;
			}

			offset += stepTime * (oldPos + newPos) / 2f;
			headPos = newPos;
		} else {
			offset += dt * headPos;
		}

		// Checks whether this run touches the previous run's tail. Balls still gliding in count
		// only their grown length, and the overlapping ball is trimmed so the two runs meet
		// exactly.
		boolean split = false;
		if (target != null) {
			if (head.isAttached()) {
				if (target.getChainPos() + target.getLength() >= offset - head.getLength()) {
					head.setLength(offset - target.getLength()
							- target.getChainPos());
					split = true;
				}
			} else if (target.isAttached()) {
				if (target.getChainPos() + target.getLength() >= offset) {
					target.setLength(offset - target.getChainPos());
					split = true;
				}
			} else {
				if (target.getChainPos() + 32 >= offset) {
					split = true;
				}
			}
			if (split) {
				SoundManager.playSound(8);
				// Kind 2 flags the joining head for collectMatches, which pushes a run split at
				// that ball harder.
				balls.get(0).setKind(2);
			}
		}
		float curPos = offset;
		boolean static_chain = true;
		for (int i = 0; i < balls.size(); i++) {
			Ball ball = balls.get(i);
			ball.setChainPos(curPos);
			if (ball.isAttached()) {
				float pos = curPos;
				// An inserting head aims at the slot 32 before the run.
				if (i == 0) {
					pos = offset - 32;
				}

				ball.spin(dt);
				trajectory.pointAt(pos, point);
				float travel = 144 * dt;

				ball.advance(travel);
				if (streak > 128 && prevChain != null && streak % 31 != 21) {
					prevChain.headPos = 320 * balls.size();
				}
				// limit is the straight-line distance still to cover. Once it would fall below 1,
				// the ball lands on the path.
				float dis = ball.getLimit() - travel;
				boolean atLimit = dis < 1f;

				if (atLimit) {
					ball.setAttached(false);
					if (ball.getKind() == 0) {
						ball.setKind(1);
					}
					ball.aimAt(point[0], point[1], point[2]);
					// A head that lands extends the run backwards, so offset moves back one slot.
					if (i == 0) {
						offset = offset - 32;
						ball.setChainPos(offset);
					}

					curPos = ball.getChainPos() + 32;
				} else {
					float dx = point[0] - ball.getX();
					float dy = point[1] - ball.getY();
					float scale = (float) Math.sqrt(dx * dx + dy * dy);

					// Places the ball dis away from its target point, on the line between them.
					ball.setPosition(point[0] - dx * dis / scale, point[1] - dy * dis / scale);
					ball.setLimit(dis);
					if (i == 0) {
						curPos = offset;
					} else {
						curPos += ball.getLength();
					}
				}
			} else {
				trajectory.pointAt(curPos < 0 ? 0 : curPos, point);
				ball.aimAt(point[0], point[1], point[2]);

				curPos += 32;
			}
			ball.updateScale(trajectory.length);
			trajectory.evaluate(ball);
			if (ball.getTag() > 0) {
				static_chain = false;
			}
		}

		// A run on the path with no positive-tag ball, no contact and no pull-back gets speed 128.
		if (static_chain && !split && !undying && offset > 0) {
			headPos = 64 * 2;
		}

		// The balls are appended to prevChain and this run is unlinked. If this run was moving
		// backwards, prevChain's speed drops by size × (1 - headPos) + 6 divided by its size,
		// clamped to 48..64, and prevChain enters WINSH. For example, 3 balls at -10 onto 5 balls
		// gives 7.8, which is raised to 48. Otherwise the speeds are averaged by ball count: 4
		// balls at 100 and 2 at 40 give 80.
		if (split) {
			if (headPos < 0) {
				float spd = balls.size() * (1 - headPos) + 6;
				spd /= prevChain.size();
				prevChain.setState((byte) LINK_WINSH);
				if (streak == 0) {
					streak = 64 * 3 + 15;
				}
				float newHead = prevChain.headPos;
				if (spd > 64) {
					spd = 64;
				} else if (spd < 48) {
					spd = 48;
				}
				prevChain.headPos = newHead - spd;
			} else {
				prevChain.headPos = (prevChain.headPos * prevChain.balls.size() + headPos
						* balls.size())
						/ (prevChain.balls.size() + balls.size());
			}
			prevChain.balls.addAll(balls);
			prevChain.next = next;
		} else {
			prevChain = this;
		}
		if (next != null) {
			next.advanceChain(prevChain, dt);
		}
	}

	public void markTypes(boolean[] types) {
		for (int i = 0; i < balls.size(); i++) {
			Ball ball = balls.get(i);
			byte type = ball.getType();
			if (type >= 0 && type < types.length) {
				types[type] = true;
			}
		}
	}

	/**
	 * Checks each ball whose kind is non-zero and clears that kind. The method returns true if
	 * anything was removed, and returns at once after a split.
	 */
	public boolean collectMatches(List<Debris> debris, ScoreBoard scoreBoard) {
		boolean collected = false;
		for (int i = 0; i < balls.size(); i++) {
			Ball ball = balls.get(i);
			int kind = ball.getKind();
			byte type = ball.getType();
			if (kind == 0) {
				continue;
			}
			ball.setKind(0);
			int begin;
			int end;
			// Widens [begin, end) over neighbours of the same type.
			for (begin = i, end = i + 1; (begin - 1) >= 0
					&& balls.get(begin - 1).getType() == type; begin--) {
			}
			for (; end < balls.size();) {
				Ball ball2 = balls.get(end);
				if (ball2.getType() == type) {
					end++;
				} else {
					break;
				}
			}
			int m = end - begin;
			if (m >= 3) {
				float x = ball.getX();
				float y = ball.getY();
				scoreBoard.onHit(type, m, (int) x, (int) y - 32);

				boolean endLink = false;
				BallChain chain;
				// If the group starts the run, the run moves its offset to the first survivor and
				// rescans from the beginning. Otherwise the survivors become a new run linked
				// right after this one, in BREAK state, with speed 64 for kind 2 and 38 otherwise.
				if (end < balls.size()) {
					float pull = balls.get(end).getChainPos();
					if (begin == 0) {
						offset = pull;
						i = -1;
					} else {
						chain = new BallChain(trajectory, pull);
						while (true) {
							chain.balls.add(balls.remove(end));
							if (end >= balls.size()) {
								break;
							}
						}
						chain.next = next;
						next = chain;

						if (chain.headPos < 0) {
							chain.headPos = kind == 2 ? 32 : 24;
						} else {
							chain.headPos = (kind == 2 ? 64 : 38) + chain.headPos;
						}
						chain.setState((byte) LINK_BREAK);
						endLink = true;
					}
				}
				// Removes from the back so the indices stay valid. trajectory.offset ends at the
				// group's first ball.
				for (int k = end - 1; k >= begin; k--) {
					Ball ball2 = balls.remove(k);
					debris.add(new Debris((int) ball2.getX(),
							(int) ball2.getY(), ball2.getType()));
					trajectory.offset = ball2.getChainPos();
				}
				if (endLink) {
					return true;
				} else {
					collected = true;
				}
			}
		}
		return collected;
	}

	/**
	 * Tests the shot against each ball in order and inserts a new attached ball at the first one
	 * that accepts it.
	 */
	public boolean tryInsert(Ball arrow) {

		float arrowX = arrow.getX();
		float arrowY = arrow.getY();

		for (int i = 0; i < balls.size(); i++) {
			Ball ball = balls.get(i);

			if (ball.getTag() < 0) {
				continue;
			}
			if (ball.getChainPos() < 0 - 32 / 2) {
				continue;
			}
			if (ball.getChainPos() > trajectory.length + 32 / 2) {
				continue;
			}

			// A tag-0 ball accepts a shot only within 32 of its range start or range end.
			if (ball.getTag() == 0) {
				float rangeStart = ball.getRangeStart();
				float rangeEnd = ball.getRangeEnd();
				float pos = ball.getChainPos();
				float toStart = Math.abs(rangeStart - pos);
				float toEnd = Math.abs(rangeEnd - pos);
				float nearest = Math.min(toStart, toEnd);
				if (nearest > 32) {
					continue;
				}
			}

			float x = ball.getX();
			float y = ball.getY();

			float disX = x - arrowX;
			float disY = y - arrowY;

			// A cheap box test runs before the exact test against a circle of radius 32.
			if (!(disX >= -32 && disX <= 32 && disY >= -32 && disY <= 32)) {
				continue;
			}
			float dis = disX * disX + disY * disY;
			if (!(dis <= 32 * 32)) {
				continue;
			}

			// Compares the shot's distances to the path points one slot behind and one slot ahead,
			// to decide whether to insert before or after.
			trajectory.pointAt(ball.getChainPos() - 32, point);
			float dx = point[0] - arrowX;
			float dy = point[1] - arrowY;
			float dis1 = dx * dx + dy * dy;

			trajectory.pointAt(ball.getChainPos() + 32, point);
			dx = point[0] - arrowX;
			dy = point[1] - arrowY;
			float dis2 = dy * dy + dx * dx;

			Ball newBall = new Ball(arrow.getType());
			newBall.setPosition(arrowX, arrowY);
			newBall.setAttached(true);

			int index;
			boolean after;
			// limit becomes the distance to the chosen neighbour point, except for an insertion
			// before a ball that is not the head, where it stays the distance to that ball.
			if ((after = dis2 < dis1)) {
				dis = dis2;
				index = i + 1;
			} else if (i == 0) {
				dis = dis1;
				index = 0;
			} else {
				index = i;
			}

			if (ball.getTag() == 0) {
				if (after) {
					float rangeStart = ball.getRangeStart();
					if (ball.getChainPos() > rangeStart + 32 / 2) {
						continue;
					}
				} else {
					float rangeEnd = ball.getRangeEnd();
					if (ball.getChainPos() < rangeEnd - 32 / 2) {
						continue;
					}
				}
			}

			dis = (float) Math.sqrt(dis);
			newBall.setLimit(dis);
			balls.add(index, newBall);
			return true;
		}
		return false;

	}

	/**
	 * Returns the furthest end, offset + 32 × size, over this run and all later runs, or 0 if all
	 * are empty. Offset 100 with 4 balls gives 228.
	 */
	public float maxLength() {
		BallChain chain = this;
		float offset = 0f;
		do {
			if (chain.balls.size() > 0) {
				float end = chain.offset + 32 * chain.balls.size();
				if (end > offset) {
					offset = end;
				}
			}
			chain = chain.next;
		} while (chain != null);
		return offset;
	}

	public void setHead(float pos) {
		headPos = pos;
	}

	public void drawBack(SpriteBatch spriteBatch) {
		for (int i = 0; i < balls.size(); i++) {
			Ball ball = balls.get(i);
			if (ball.getTag() == 0) {
				ball.draw(spriteBatch);
			}

		}
	}

	public void prepend(Ball aimLink) {
		// An empty run takes the ball's chainPos as its offset; otherwise the ball goes one slot
		// before the head.
		if (balls.size() == 0) {
			this.offset = aimLink.getChainPos();
		} else {
			offset = offset - 32;
			aimLink.setChainPos(offset);
		}
		aimLink.updateScale(trajectory.length);
		balls.add(0, aimLink);
		// Each time the size reaches a multiple of 24, spacing becomes 564.
		if (balls.size() % 24 == 0) {
			spacing = 188 * 3;
		}

		trajectory.pointAt(aimLink.getChainPos(), point);
		aimLink.aimAt(point[0], point[1], point[2]);
	}

	public float getOffset() {
		return offset;
	}

	public void setTarget(float target) {
		this.targetPos = target;
	}

}
