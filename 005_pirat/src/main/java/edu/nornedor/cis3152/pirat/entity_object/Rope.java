package edu.nornedor.cis3152.pirat.entity_object;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;

import edu.nornedor.gdiac.graphics.SpriteMesh;
import edu.nornedor.gdiac.math.Poly2;
import edu.nornedor.gdiac.math.PolyTriangulator;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.Obstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.physics2.WheelObstacle;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A rope is built from two end caps at each end plus, for every step, two outer edge planks and
 * two diagonal inner planks. The sprite order is 2 start caps, then groups of 4 per step, then 2
 * end caps. createJoints, update and chewFrom all index sprites by this layout, so the creation
 * order must not change.
 */
public class Rope extends RopeOld {

	private Vector2 startPos;
	private Vector2 endPos;
	private Obstacle startObstacle = null;
	private Vector2 offset = null;
	private Obstacle finishObstacle = null;
	private WheelObstacle start = null;
	private WheelObstacle finish = null;
	protected Vector2 dimension;
	protected Vector2 planksize;
	protected float linksize;
	protected float capsize = 0.25f;
	private final float ropeTolerance = 0f;
	private final float linkMod = 2f;
	private final float angDamping = 0.9f;
	private ArrayList<Joint> ropeJoints = new ArrayList<Joint>();
	// Defines the special angle for handles
	protected float separation = (float) Math.PI / 2;

	protected float units;
	protected float[] vertices;
	protected float[] scaledVertices;
	private int[] hole;
	
	protected SpriteMesh mesh;
	public Color highlightColor = new Color(0xFA9872FF);
	protected float spacing = 0; // I don't think we need this
	protected boolean isMountRightmost = false;
	public boolean chewed = false;
	public boolean toRemove = false;
	public float lifetime = 3f;
	public float life = 0f;
	/** Triangulator used to build the rope mesh */
	private PolyTriangulator triangulatorCache;
	private Poly2 polyCache;
	
	public SpriteMesh getMesh() { return mesh;}

	/**
	 * Creates a new Rope between two fixed positions.
	 *
	 * The size is expressed in physics units NOT pixels.
	 *
	 * @param units The pixel to physics unit conversion
	 * @param startPos The left end position
	 * @param endPos The right end position
	 * @param links Ignored; the number of links is computed from the distance
	 */
	public Rope(float units, Vector2 startPos, Vector2 endPos, int links) {
		this.units = units;
		this.startPos = startPos;
		this.endPos = endPos;
		offset = new Vector2();
		// Link count is derived from the span between the ends. Example: a span of 2 with capsize
		// 0.25 gives 2*(2/0.5+1) = 10, which is even and above 6, so it drops to 9. It is forced
		// odd, so links-2 inner steps stay odd.
		links = (int)(2 * (startPos.cpy().sub(endPos).len()/ (2*capsize) + 1));
		if (links%2==0) {
			if (links>6) {
				links--;
			} else {
				links++;
			}
		}
		if (startPos.x > endPos.x) {
			isMountRightmost = true;
		}
		// Special position for rope to start
		float x0 = startPos.x;
		float y0 = startPos.y;

		// cos(PI/2) is close to zero, so lw is almost span/(links-2). A span of 2 with 9 links
		// gives about 0.286 per plank. links must exceed 2 or this divides by zero or goes
		// negative.
		float lw = (endPos.cpy().dst(startPos) - 2*(float)Math.cos(separation)*capsize) / (links-2);
		float lh = 0.0625f;

		// This is the default sizing for rope planks
		planksize = new Vector2(lw, lh);
		linksize = planksize.x;
		dimension = endPos.cpy().sub(startPos);
		Vector2 norm = new Vector2(this.dimension);
		norm.nor();
		// The outline holds (links-1)*2 points of x,y. The right side is filled from index 0
		// upward, and the left side from the end of the array downward, so the array reads as one
		// closed loop.
		this.vertices = new float[(links-1)*2*2];
		
		
		planksize.x = linksize;

		Vector2 pos = new Vector2();
		Vector2 leftPart = new Vector2();
		Vector2 rightPart = new Vector2();
		
		/* Creates the two special handles for the rope */
		for (int kk=-1; kk<=1; kk+=2) {
			float t = capsize/2;
			// Angle accounts for special angle of handle
			float ang = norm.cpy().angleRad() + kk*separation;
			pos.set(norm.cpy().rotateRad(kk*separation));
			pos.scl(t);
			pos.add(x0, y0);
			if (kk==1){
				// Want the vertices to the left to be at the end of the first inner plank
				leftPart.set(pos).add(capsize/2*(float)Math.cos(ang), capsize/2*(float)Math.sin(ang));
				this.vertices[this.vertices.length-2] = leftPart.x;
				this.vertices[this.vertices.length-1] = leftPart.y;
			} else {
				// Want the vertices to the right to be at the end of the first inner plank
				rightPart.set(pos).add(capsize/2*(float)Math.cos(ang), capsize/2*(float)Math.sin(ang));
				this.vertices[0] = rightPart.x;
				this.vertices[1] = rightPart.y;
			}
			ObstacleSprite plank = createSprite(pos, ang, units, capsize, "plank_end");
			plank.getObstacle().setSensor(true);
		}

		// Each step makes two outer planks, right then left, and then two inner diagonals. This
		// fixes the per-step order within a group of 4: index ii%4==2 is right outer, 3 is left
		// outer, 0 and 1 are inner.
		for(int ii = 0; ii<links - 2; ii++){
			for (int jj=-1; jj<=1; jj+=2) 	{
				float t = ii * (linksize + spacing) + linksize/2;
				pos.set(norm);
				pos.scl(t);
				if(jj==1){ 
					pos.add(leftPart);
					// Want the vertices to the left to be at the end of every plank
					Vector2 vertex = pos.cpy().add(norm.cpy().scl(linksize/2));
					this.vertices[this.vertices.length-2*(ii+2)] = vertex.x;
					this.vertices[this.vertices.length-2*(ii+2)+1] = vertex.y;
				} else {
					pos.add(rightPart);
					// Want the vertices to the right to be at the end of every plank
					Vector2 vertex = pos.cpy().add(norm.cpy().scl(linksize/2));
					this.vertices[2*(ii+1)] = vertex.x;
					this.vertices[2*(ii+1)+1] = vertex.y;
				}
				createSprite(pos, norm.angleRad(), units, linksize, "plank_outer");
			}
			for (int ww=-1; ww<=1 ; ww+=2){
				float t = ii*(linksize + spacing) + linksize/2 + (float)Math.cos(separation) * capsize;
				// tt is half the diagonal of a box whose sides are the handle-tip gap and one
				// plank length. It is used as the inner plank length, and the acos of linksize
				// over the full diagonal gives the tilt from the rope axis.
				float tt = (float)Math.sqrt(((leftPart.cpy().sub(rightPart)).len2()+ (float)Math.pow(linksize, 2.0)))/2;
				// acos needs linksize/(2*tt) to be no more than 1. This holds because 2*tt includes
				// linksize in its root, but the ratio reaches 1 only if the handle tips coincide.
				float ang = norm.cpy().angleRad() + ww*(float)Math.acos(linksize/(2*tt));
				pos.set(norm);
				pos.scl(t);
				pos.add(x0, y0);
				createSprite(pos, ang, units, tt, "plank_inner");
			}
		}

		// Creates the two handles at the far end of the rope
		for (int kk=1; kk>=-1; kk-=2) {
			float t = capsize/2;
			float ang = norm.cpy().angleRad() + kk*separation;
			pos.set(norm.cpy().rotateRad(kk*separation)).rotateRad((float)Math.PI);
			pos.scl(t);
			pos.add(endPos);
			// Make last pair of right vertices colinear for right mount
			if (kk==-1){
				// The vertex at the middle of the array is the seam between the right and left
				// sides. Here it is pinned to endPos so the outline closes at the mount.
				this.vertices[vertices.length/2] = endPos.x;
				this.vertices[vertices.length/2 + 1] = endPos.y;
			}
			createSprite(pos, ang, units, capsize, "plank_end");
		}

		createMesh();
	}
	
	/**
	 * This constructor follows the same layout as the fixed-end one, but the start follows an
	 * obstacle plus an offset. createJoints then binds the start to that body instead of a static
	 * pin. The links argument is ignored and recomputed.
	 */
	public Rope(float units, ObstacleSprite startAttachment, Vector2 mountPt, int links, Vector2 offset) {
		this.units = units;
		this.startObstacle = startAttachment.getObstacle();
		this.offset = offset.cpy();
		this.startPos = startObstacle.getPosition().cpy().add(offset);
		this.endPos = mountPt.cpy();
		
		links = (int)(2 * (startPos.cpy().sub(endPos).len()/ (2*capsize) + 1));
		if (links%2==0) {
			if (links>6) {
				links--;
			} else {
				links++;
			}
		}
		if (startPos.x > endPos.x) {
			isMountRightmost = true;
		}
		// Special position for rope to start
		float x0 = startPos.x;
		float y0 = startPos.y;

		float lw = (endPos.cpy().dst(startPos) - 2*(float)Math.cos(separation)*capsize) / (links-2);
		float lh = 0.0625f;

		// This is the default sizing for rope planks
		planksize = new Vector2(lw, lh);
		linksize = planksize.x;
		dimension = endPos.cpy().sub(startPos);
		Vector2 norm = new Vector2(this.dimension);
		norm.nor();
		this.vertices = new float[(links-1)*2*2];
		
		
		planksize.x = linksize;

		Vector2 pos = new Vector2();
		Vector2 leftPart = new Vector2();
		Vector2 rightPart = new Vector2();
		
		/* Creates the two special handles for the rope */
		for (int kk=-1; kk<=1; kk+=2) {
			float t = capsize/2;
			// Angle accounts for special angle of handle
			float ang = norm.cpy().angleRad() + kk*separation;
			pos.set(norm.cpy().rotateRad(kk*separation));
			pos.scl(t);
			pos.add(x0, y0);
			if (kk==1){
				// Want the vertices to the left to be at the end of the first inner plank
				leftPart.set(pos).add(capsize/2*(float)Math.cos(ang), capsize/2*(float)Math.sin(ang));
				this.vertices[this.vertices.length-2] = leftPart.x;
				this.vertices[this.vertices.length-1] = leftPart.y;
			} else {
				// Want the vertices to the right to be at the end of the first inner plank
				rightPart.set(pos).add(capsize/2*(float)Math.cos(ang), capsize/2*(float)Math.sin(ang));
				this.vertices[0] = rightPart.x;
				this.vertices[1] = rightPart.y;
			}
			createSprite(pos, ang, units, capsize, "plank_end");
		}

		for(int ii = 0; ii<links - 2; ii++){
			for (int jj=-1; jj<=1; jj+=2) 	{
				float t = ii * (linksize + spacing) + linksize/2;
				pos.set(norm);
				pos.scl(t);
				if(jj==1){ 
					pos.add(leftPart);
					// Want the vertices to the left to be at the end of every plank
					Vector2 vertex = pos.cpy().add(norm.cpy().scl(linksize/2));
					this.vertices[this.vertices.length-2*(ii+2)] = vertex.x;
					this.vertices[this.vertices.length-2*(ii+2)+1] = vertex.y;
				} else {
					pos.add(rightPart);
					// Want the vertices to the right to be at the end of every plank
					Vector2 vertex = pos.cpy().add(norm.cpy().scl(linksize/2));
					this.vertices[2*(ii+1)] = vertex.x;
					this.vertices[2*(ii+1)+1] = vertex.y;
				}
				createSprite(pos, norm.angleRad(), units, linksize, "plank_outer");
			}
			for (int ww=-1; ww<=1 ; ww+=2){
				float t = ii*(linksize + spacing) + linksize/2 + (float)Math.cos(separation) * capsize;
				float tt = (float)Math.sqrt(((leftPart.cpy().sub(rightPart)).len2()+ (float)Math.pow(linksize, 2.0)))/2;
				float ang = norm.cpy().angleRad() + ww*(float)Math.acos(linksize/(2*tt));
				pos.set(norm);
				pos.scl(t);
				pos.add(x0, y0);
				createSprite(pos, ang, units, tt, "plank_inner");
			}
		}

		// Creates the two handles at the far end of the rope
		for (int kk=1; kk>=-1; kk-=2) {
			float t = capsize/2;
			float ang = norm.cpy().angleRad() + kk*separation;
			pos.set(norm.cpy().rotateRad(kk*separation)).rotateRad((float)Math.PI);
			pos.scl(t);
			pos.add(endPos);
			
			// Make last pair of right vertices colinear for right mount
			if (kk==-1){
				this.vertices[vertices.length/2] = endPos.x;
				this.vertices[vertices.length/2 + 1] = endPos.y;
			}
			createSprite(pos, ang, units, capsize, "plank_end");
		}

		createMesh();
	}

	/**
	 * Create new joints for the rope.
	 *
	 * The constructor already created the planks. All we need to do is
	 * connect them together
	 */
	@Override
	protected boolean createJoints(World world) {
		assert sprites.size > 0;
		// This inverts the layout: 4 sprites per step plus the 4 caps. It relies on the
		// constructor's order and is not validated.
		int links = sprites.size / 4 + 1;
		Vector2 pos = new Vector2();
		Vector2 off = new Vector2();
		Vector2 anchor1 = new Vector2();
		Vector2 anchor2 = new Vector2(linksize/2, 0);
		Vector2 anchor3 = new Vector2(capsize/2, 0);

		// This is half the inner diagonal length, assuming separation makes sin equal 1. It
		// matches the inner plank half-length only while separation stays PI/2.
		Vector2 anchor4 = new Vector2((float)Math.sqrt((float)Math.pow(Math.sin(separation)*capsize*2, 2.0)+ (float)Math.pow(linksize, 2.0))/2, 0);

		RevoluteJointDef jointDef = new RevoluteJointDef();
		WeldJointDef localWeldJointDef = new WeldJointDef();
		RopeJointDef ropeJointDef = new RopeJointDef();
		DistanceJointDef disJointDef = new DistanceJointDef();
		Joint joint;
		// The first two sprites are the start caps. Each is pinned to the start body with a
		// revolute joint and a length-capped rope joint, then linked to the outer plank of the
		// same side at index ii+2.
		for (int ii = 0; ii < 2; ii ++) {
			
			Obstacle obs = sprites.get(ii).getObstacle();
			pos.set(obs.getPosition());
			float ang = obs.getAngle();
			off.set((float)Math.cos(ang), (float)Math.sin(ang));
			off.scl(capsize/2);
			pos.sub(off);
			if(startObstacle!=null){
				jointDef.bodyA = startObstacle.getBody();
				jointDef.localAnchorA.set(offset);
				ropeJointDef.bodyA = startObstacle.getBody();
				ropeJointDef.localAnchorA.set(offset);
			} else {
				// The static pin is made only once, so calling createJoints again reuses it
				// instead of adding a second body.
				if (start == null) {
					start = new WheelObstacle(pos.x, pos.y, 0.1f);
					start.setName("pin0");
					start.setDensity(1.0f);
					start.setBodyType(BodyDef.BodyType.StaticBody);
					start.activatePhysics(world);
				}
				jointDef.bodyA = start.getBody();
				jointDef.localAnchorA.set(anchor1);
				ropeJointDef.bodyA = start.getBody();
				ropeJointDef.localAnchorA.set(anchor1);
			}

			jointDef.bodyB = obs.getBody();
			jointDef.localAnchorB.set(anchor3);
			jointDef.collideConnected = false;
			joint = world.createJoint(jointDef);
			joint.setUserData("joint_pin");
			// Only revolute joints go into joints. Rope joints go into ropeJoints, or nowhere.
			// chewFrom indexes joints by position, so the number and order of joinPlanks calls
			// matter.
			this.joints.add(joint);
			
			ropeJointDef.bodyB = obs.getBody();
			ropeJointDef.localAnchorB.set(anchor3);
			ropeJointDef.collideConnected = false;
			ropeJointDef.maxLength = obs.getPosition().dst(ropeJointDef.bodyA.getPosition())*1.0f;
			joint = world.createJoint(ropeJointDef);
			joint.setUserData("joint_rope");

			Obstacle obsB = sprites.get(ii+2).getObstacle();
			joint = joinPlanks(obs, obsB, anchor3.cpy().scl(-1),anchor2, jointDef, world);
			joinPlanksRope(obs, obsB, anchor3.cpy().scl(-1),anchor2,ropeJointDef, world);
		}

		for (int ii = 2; ii < sprites.size -2; ii++) {
			Obstacle obs = sprites.get(ii).getObstacle();

			if(ii%4==2||ii%4==3){
				// This is for the two edges of the outer polygon
				Obstacle obsB = sprites.get(ii + 4).getObstacle();
				Vector2 anchorA;
				Vector2 anchorB;

				// The last outer planks meet the far caps, which are capsize long, so the far
				// anchor uses the cap half-length instead of the plank half-length.
				if (ii+4 == sprites.size -2 || ii+4 == sprites.size - 1){
					anchorA = anchor2;
					anchorB = anchor3;
				} else {
					anchorA = anchor2;
					anchorB = anchor2;
				}

				joint = joinPlanks(obs, obsB, anchorA, anchorB, jointDef, world);
				joinPlanksRope(obs, obsB, anchorA, anchorB, ropeJointDef, world);
			} else {

				// Connects the two bottom vertices of the outer polygon

				Obstacle obsB = sprites.get(ii -2).getObstacle();
				Vector2 anchorA = anchor4;
				Vector2 anchorB = anchor2;
				Vector2 anchorC = anchor4;

				joint = joinPlanks(obs, obsB,anchorA, anchorB.cpy().scl(-1),jointDef, world);
				joinPlanksRope(obs, obsB,anchorA, anchorB.cpy().scl(-1),ropeJointDef, world);

				Obstacle obsC;
				if(ii%4==0){
					//Connects the edge of the polygon with the bottom vertex
					obsC = sprites.get(ii -1).getObstacle();
				} else {
					//Connects the edge of the polygon with the other bottom vertex
					obsC = sprites.get(ii -3).getObstacle();
				}
				joint = joinPlanks(obs, obsC, anchorA.cpy().scl(-1), anchorC, jointDef, world);
				joinPlanksRope(obs, obsC, anchorA.cpy().scl(-1), anchorC, ropeJointDef, world);
			}
		}

		// Unlike the start, the far end is always a static pin at endPos, even when the start
		// follows an obstacle.
		for (int ww = sprites.size-2; ww<sprites.size; ww++){
			Obstacle obs = sprites.get(ww).getObstacle();
			if (finish == null) {
				finish = new WheelObstacle(endPos.x, endPos.y, 0.1f);
				finish.setName("pin0");
				finish.setDensity(1.0f);
				finish.setBodyType(BodyDef.BodyType.StaticBody);
				finish.activatePhysics(world);
			}
			jointDef.bodyA = finish.getBody();
			jointDef.localAnchorA.set(anchor1);
			ropeJointDef.bodyA = finish.getBody();
			ropeJointDef.localAnchorA.set(anchor1);
			jointDef.bodyB = obs.getBody();
			jointDef.localAnchorB.set(anchor3);
			jointDef.collideConnected = false;
			joint = world.createJoint(jointDef);
			joints.add(joint);

			ropeJointDef.bodyB = obs.getBody();
			ropeJointDef.localAnchorB.set(anchor3);
			ropeJointDef.collideConnected = false;
			joint = world.createJoint(ropeJointDef);
			joint.setUserData("joint_rope");
		}

		if(startObstacle!=null){
			ropeJointDef.bodyA = startObstacle.getBody();
			ropeJointDef.localAnchorA.set(offset);
		} else {
			ropeJointDef.bodyA = start.getBody();
			ropeJointDef.localAnchorA.set(anchor1);
		}

		ropeJointDef.bodyB = finish.getBody();
		ropeJointDef.localAnchorB.set(anchor1);
		// This overall rope joint caps the end-to-end distance at the rest span, so the chain
		// cannot stretch beyond its built length.
		ropeJointDef.maxLength = startPos.dst(endPos)*1.0f;
		joint = world.createJoint(ropeJointDef);
		joint.setUserData("joint_rope");
		ropeJoints.add(joint);
		return true;
	}

	@Override
	public void deactivatePhysics(World world) {
		super.deactivatePhysics(world);
		if (start != null) {
			start.deactivatePhysics(world);
		} if (finish != null) {
			finish.deactivatePhysics(world);
		} if (mesh != null) {
			mesh.clear();
		}
	}
	
	@Override
	public void setTexture(Texture texture) {
		for(ObstacleSprite sprite: sprites)
			sprite.setTexture(texture);
		
	}

	/**
	 * Create a new plank with the given dimensions and angle.
	 *
	 * The angle is defined using radians. The size is
	 * expressed in physics units NOT pixels.
	 *
	 * @param pos The plank center position
	 * @param ang The plank angle in radians
	 * @param units The pixel to physics unit conversion
	 * @param size The width of the plank
	 * @param name The plank name
	 */
	private ObstacleSprite createSprite(Vector2 pos, float ang, float units, float size, String name) {
		// Hard coding in direct values
		Color color = Color.WHITE;
		float density = 1.0f;

		 BoxObstacle plank = new BoxObstacle(pos.x, pos.y, size, planksize.y);
		 plank.setAngle(ang);
		 plank.setDensity(density);

		 plank.setName(name);
		 plank.setPhysicsUnits(units);
		 plank.setGravityScale(0.1f);
		 ObstacleSprite sprite = new ObstacleSprite(plank);
		 sprite.setDebugColor(color);
		 sprites.add(sprite);
		return sprite;
	}
	
	/**
	 * Attaches a revolute joint between two planks
	 *
	 * A joint allows the planks to rotate freely without separating.
	 *
	 * @param a The first plank
	 * @param b The second plank
	 * @param anchorA Local anchor for the joint on the first plank
	 */
	private Joint joinPlanks(Obstacle a, Obstacle b, Vector2 anchorA, Vector2 anchorB, RevoluteJointDef jointDef, World world) {
		jointDef.bodyA = a.getBody();
		jointDef.bodyB = b.getBody();
		jointDef.localAnchorA.set(anchorA.cpy().scl(1));
		// anchorB is negated, so callers pass the far-end offset for b, and it lands on b's
		// opposite end.
		jointDef.localAnchorB.set(anchorB.cpy().scl(-1));
		jointDef.collideConnected = false;


		Joint joint = world.createJoint(jointDef);
		joints.add(joint);
		return joint;
	}

	private Joint joinPlanksRope(Obstacle a, Obstacle b, Vector2 anchorA, Vector2 anchorB, RopeJointDef jointDef, World world) {
		// The incoming anchors are discarded. Both local anchors are body centers, and maxLength
		// is the current distance between centers, so each link only limits separation.
		anchorA = new Vector2();
		anchorB = anchorA;
		jointDef.bodyA = a.getBody();
		jointDef.bodyB = b.getBody();
		jointDef.localAnchorA.set(anchorA.cpy().scl(1));
		jointDef.localAnchorB.set(anchorB.cpy().scl(-1));
		jointDef.collideConnected = false;
		jointDef.maxLength = a.getPosition().dst(b.getPosition())*1.0f;

		Joint joint = world.createJoint(jointDef);
		joint.setUserData("joint_rope");
		ropeJoints.add(joint);
		return joint;
	}

	public void writeToPlanks() {
		for(ObstacleSprite s : sprites){
			Object[] dat = new Object[2];
			dat[0] = s;
			dat[1] = this;
			// Each body's user data pairs its sprite with this rope, so contact handlers can find
			// both.
			s.getObstacle().getBody().setUserData(dat);
		}
	}
		
	private void createMesh(){
		triangulatorCache = new PolyTriangulator();
		
		scaledVertices = new float[vertices.length];
		for(int ii=0;ii<vertices.length;ii++){
			scaledVertices[ii] = vertices[ii]*units;
		}

		triangulatorCache.set(scaledVertices);
		triangulatorCache.calculate();
		Poly2 poly = triangulatorCache.getPolygon();
		mesh = new SpriteMesh(poly);
	
		// The texture is mapped in strips of two vertices from the front and two from the back, so
		// the u value runs across the rope width. This assumes the triangulator keeps the input
		// vertex order.
		for (int ii = 0;ii<mesh.vertexCount()/2; ii+=2){
			mesh.setTextureCoord(mesh.vertexCount()-1-ii, 0,0);
			mesh.setTextureCoord(ii, 1, 0);
			mesh.setTextureCoord(ii+1, 1, 1);
			mesh.setTextureCoord(mesh.vertexCount()-2-ii, 0, 1);
		}
	}
	
	
	private void createSplitMesh(int[] idxs){
		Color color = new Color(1,1,1,0f);
		for (int ii = 0;ii<idxs.length; ii++){
			mesh.setColor(idxs[ii], color);
		}
	}
	
	public void update(float dt) {
		int links = sprites.size / 4 + 1;
		Vector2 pos = new Vector2();
		Vector2 off = new Vector2();
		float hw; // Half-width
		float ang; 
		
		// The caps are skipped, except index 1, which is the left start cap that owns the last
		// vertex of the array. Only the outer planks and that cap move outline points, using their
		// current body ends.
		for (int ii = 1; ii < sprites.size - 1; ii++) {
			Obstacle obs = sprites.get(ii).getObstacle();
			boolean left = false;
			int jj; // The index of the first element of a plank
			
			/* 
			 * We only want to update the inner edges of the rope
			 * (the ones that represent the plank)
			 */
			if (ii==1 || ii%4 == 2 || ii%4 == 3) {
				if (ii%2 == 0) {
					jj = ii/4;
				} else if (ii==1) {
					jj = this.vertices.length/2 - 1;
				} else {
					// Left-side points are stored from the array's end backwards, so the left
					// plank of step k maps to index (links-1)*2-1-(k+1). Its offset is flipped to
					// reach the plank's other end.
					jj = (links-1)*2 - 1 - (ii/4 + 1);
					left = true;
				}
				pos.set(obs.getPosition());
				hw = ((BoxObstacle)(obs)).getWidth()/2;
				ang = obs.getAngle();
				off.set((float)Math.cos(ang), (float)Math.sin(ang));
				off.scl(hw);
				if (left) {
					off.scl(-1);
				}
				pos.sub(off);
				this.vertices[jj*2] = pos.x;
				this.vertices[jj*2 + 1] = pos.y;
				this.scaledVertices[jj*2] = pos.x*units;
				this.scaledVertices[jj*2+1] = pos.y*units;
				// jj*2 = which vertex in a clockwise circle
				if (mesh!=null) {
					// Mesh vertices are assumed to be 5 floats each, with x and y first, and in
					// the same order as the outline.
					mesh.vertices.set(jj*5, this.scaledVertices[jj * 2]);
					mesh.vertices.set(jj*5+1, this.scaledVertices[jj * 2 + 1]);
				}
			}
		}
		
		if (chewed) {
			if (life >= lifetime) {
				// Once the fade reaches lifetime, the rope is only flagged. Removing it from the
				// world is left to whoever reads toRemove.
				markRemoved(true);
			}
			else {
				life += dt;
				Color color1 = new Color(1, 1, 1, 1-life/lifetime);
				Color color2 = new Color(1, 1, 1, 0f);
				boolean skip = false;
				for (int ii = 0; ii<mesh.indexCount(); ii++) {
					if (hole != null) {
						for (int whole: hole) {
							// Hole indices are matched by comparing single coordinate values, so
							// any mesh vertex sharing that x or y also turns transparent.
							if (mesh.vertices.get(mesh.indices.get(ii)*5) == scaledVertices[whole]) {
								mesh.setColor(mesh.indices.get(ii), color2);
								skip = true;
							} else if (mesh.vertices.get(mesh.indices.get(ii)*5 + 1)==scaledVertices[whole]) {
								mesh.setColor(mesh.indices.get(ii), color2);
								skip = true;
							}
						}
						if (!skip) {
							mesh.setColor(mesh.indices.get(ii), color1);
						}
						skip = false;
					}
				}
			}
		}
		
	}

	public boolean chewFrom(float x, float y, World world) {
		// A rope is cut only once; hole is set by the first successful cut.
		if (hole != null) return false;
		Vector2 vec = new Vector2(x, y);
		int nearestPlank = -1;
		int nearestJoint;
		float dist = -1;
		// The nearest plank is searched only among outer planks. A rope with none cannot be
		// chewed.
		for (int ii=0;ii<sprites.size;ii++) {
			if (sprites.get(ii).getName().contains("outer")) {
				float newdist = (sprites.get(ii).getObstacle().getPosition()).dst(vec);
				if (dist == -1) {
					nearestPlank = ii;
					dist = newdist;
				} else if (newdist < dist) {
					nearestPlank = ii;
					dist = newdist;
				}
			}
		}
		if (nearestPlank==-1) {
			return false;
		}
		
		// Maps the plank index to the index of its joint
		if (nearestPlank%2==0) {
			// This converts the plank's sprite index into its position in joints, assuming the
			// joint creation order of createJoints. The sister index is the matching joint on the
			// opposite side of the pair.
			nearestJoint = nearestPlank/2*3 + 1;
		} else {
			nearestJoint = (nearestPlank*3 + 1)/2;
		}
		int sisterJoint = nearestJoint + (nearestJoint%2 == 0 ? 1 : -1);
		Joint near = joints.get(nearestJoint);
		Joint sis = joints.get(sisterJoint);
		// Both joints are still in the list here, since a rope is cut at most once.
		if (!joints.removeValue(near,true)) return false;
		if (!joints.removeValue(sis,true)) return false;
		world.destroyJoint(near);
		world.destroyJoint(sis);
		// All rope joints are destroyed, not just the local ones, so that after a cut the rope can
		// separate.
		for (Joint ropeJoint: ropeJoints) {
			world.destroyJoint(ropeJoint);
		}
		ropeJoints.clear();
	
		chewed = true; // begin the animation, disappearing...
		
		int jj1 = 0;
		int jj2 = 0;
		boolean left = false;
		int links = sprites.size / 4 + 1;
		jj1 = nearestPlank/4 + 1;
		jj2 = (links-1)*2 - 1 - (nearestPlank/4 + 1);
		// The hole holds the x,y slots of the cut vertex and its two neighbors on each side of the
		// outline. update fades these to transparent.
		hole = new int[12];
		
		// vertices around the cut on both sides, hidden while fading out
		hole[0] = jj1*2;
		hole[1] = jj1*2 + 1;
		hole[2] = (jj1-1)*2;
		hole[3] = (jj1-1)*2+1;
		hole[4] = (jj1+1)*2;
		hole[5] = (jj1+1)*2+1;
		hole[6] = jj2*2;
		hole[7] = jj2*2 + 1;
		hole[8] = (jj2-1)*2;
		hole[9] = (jj2-1)*2+1;
		hole[10] = (jj2+1)*2;
		hole[11] = (jj2+1)*2+1;
		
		
		return true;
	}
	
	public void markRemoved(boolean value) {
		toRemove = value;
	}
	
	public void setHighlight(Vector2 vec) {
		setHighlight(vec.x, vec.y);
	}
		
	public void setHighlight(float x, float y) {
		int idx = 1;
		float len2 = -1;
		// This scans every outline point and keeps the nearest by squared distance. Ties keep the
		// earlier index.
		for (int jj = 0; jj < vertices.length/2; jj++) {
			float len2candidate = dist2(x, y, vertices[jj*2], vertices[jj*2 + 1]);
			if (len2==-1) {
				len2 = len2candidate;
				idx = jj;
			} else if (len2candidate < len2) {
				len2 = len2candidate;
				idx = jj;
			}
		}
		setHighlight(idx);
	}

	public void setHighlight(int idx) {
		removeHighlight();
		mesh.setColor(idx, highlightColor);
		
		int half = (mesh.vertexCount()/2 - 1);
		// This mirrors idx onto the opposite side of the outline, so both edges of the same rope
		// position are highlighted.
		mesh.setColor(half + (half - idx + 1), highlightColor);
	}
	
	/**
	 * The coordinates are ignored, and every vertex is reset to white.
	 */
	public void removeHighlight(float x, float y) {
		for (int ii = 0; ii < mesh.vertexCount(); ii++) {
			mesh.setColor(ii, Color.WHITE);
		}
	}
	
	public void removeHighlight(int idx){
		mesh.setColor(idx, Color.WHITE);
	}
	public void removeHighlight(){
		for (int ii = 0;ii<mesh.vertexCount();ii++){
			removeHighlight(ii);
		}
	}
	
	// Uses dist with no sqrt
	private float dist2(float x1, float y1, float x2, float y2) {
		return (float)Math.pow(x2 - x1, 2.0) + (float)Math.pow(y2 - y1, 2.0);
	}

}
