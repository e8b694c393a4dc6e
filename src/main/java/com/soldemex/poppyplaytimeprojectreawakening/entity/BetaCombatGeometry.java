/*
 * Turns a JSON list of body parts into validated, immutable oriented boxes placed relative to a
 * world origin, and supplies the geometry and impact math that consume them. Parsing checks every
 * field and throws IllegalArgumentException at the first bad one, so callers either get a full
 * list or nothing. The Box methods test segments and other boxes, give a world-aligned extent and
 * grow a box. interpolate and travel describe motion between two poses of the same part, and
 * targetMass, energy, damage and impulse turn a hit's mass and speed into damage and knockback.
 */
package com.soldemex.poppyplaytimeprojectreawakening.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.joml.Intersectiond;
import org.joml.Quaterniond;
import org.joml.Vector2d;
import org.joml.Vector3d;

final class BetaCombatGeometry {
    /**
     * Cap on the number of parts that parse accepts, matching its error text.
     */
    static final int MAX_PARTS = 32;
    /**
     * MAX_SPEED bounds part velocity in parse and clamps the speed used by energy and impulse.
     */
    static final double MIN_MASS = 0.01, MAX_MASS = 100.0, MAX_SPEED = 100.0;

    /**
     * Immutable 3-vector; joml() builds a fresh mutable JOML vector, so JOML's in-place operations
     * never touch the record.
     */
    record V(double x, double y, double z){V add(V b){return new V(x+b.x,y+b.y,z+b.z);}V sub(V b){return new V(x-b.x,y-b.y,z-b.z);}V mul(double s){return new V(x*s,y*s,z*s);}double length(){return Math.sqrt(x*x+y*y+z*z);}Vector3d joml(){return new Vector3d(x,y,z);}}
    /**
     * Stores w first, while the JOML constructor takes w last, hence the reordering in joml().
     */
    record Q(double w,double x,double y,double z){Quaterniond joml(){return new Quaterniond(x,y,z,w);}}
    /**
     * hand() matches "hand" anywhere in the name, ignoring case, so "leftHand" and "HANDR" both
     * count.
     */
    record Part(String name,V center,V half,Q rotation,V velocity,double mass){boolean hand(){return name.toLowerCase(java.util.Locale.ROOT).contains("hand");}Box box(){return new Box(center,half,rotation);}}
    record Box(V center,V half,Q rotation){
        /**
         * Moves both endpoints into the box's local frame with the conjugate rotation, which
         * inverts a unit quaternion, and pads the half extents on every axis.
         */
        boolean hitSegment(V from, V to, double padding){
            var inv=rotation.joml().conjugate(); Vector3d a=inv.transform(from.sub(center).joml()), b=inv.transform(to.sub(center).joml()); Vector3d h=half.add(new V(padding,padding,padding)).joml();
            // A start point inside the padded box is a hit; otherwise the ray's entry and exit
            // parameters must overlap the segment's range [0,1], and a zero-length segment outside
            // the box misses.
            if(a.x>=-h.x&&a.x<=h.x&&a.y>=-h.y&&a.y<=h.y&&a.z>=-h.z&&a.z<=h.z)return true; Vector3d d=b.sub(a,new Vector3d()); if(d.lengthSquared()<1e-16)return false; Vector2d t=new Vector2d(); return Intersectiond.intersectRayAab(a,d,new Vector3d(h).negate(),h,t)&&t.x<=1&&t.y>=0;
        }
        /**
         * World direction of local axis i, where 0 is x, 1 is y and 2 is z.
         */
        Vector3d axis(int i){return rotation.joml().transform(new Vector3d(i==0?1:0,i==1?1:0,i==2?1:0));}
        /**
         * Runs JOML's oriented-box overlap test with this box at the origin and the other box's
         * center given relative to it.
         */
        boolean overlaps(Box o){return Intersectiond.testObOb(new Vector3d(),axis(0),axis(1),axis(2),half.joml(),o.center.sub(center).joml(),o.axis(0),o.axis(1),o.axis(2),o.half.joml());}
        /**
         * Half size of the world-aligned box that encloses this one, summing |axis|*half over the
         * three axes; with no rotation it equals half, and after a quarter turn about y the x and
         * z entries swap.
         */
        V radius(){Vector3d x=axis(0).absolute().mul(half.x),y=axis(1).absolute().mul(half.y),z=axis(2).absolute().mul(half.z);x.add(y).add(z);return new V(x.x,x.y,x.z);}
        Box inflate(double r){return new Box(center,half.add(new V(r,r,r)),rotation);}
    }

    /**
     * Origin must be finite and within 30,000,000 of zero on each axis; a null or oversized array
     * is rejected before any part is read, and each part center becomes origin plus its local
     * offset.
     */
    static List<Part> parse(JsonArray input, V origin){
        finite(origin); if(Math.abs(origin.x)>30e6||Math.abs(origin.z)>30e6||Math.abs(origin.y)>30e6)throw new IllegalArgumentException("Origin outside world bounds"); if(input==null||input.size()>MAX_PARTS)throw new IllegalArgumentException("At most 32 parts");
        var result=new ArrayList<Part>(); var names=new HashSet<String>();
        for(JsonElement e:input){
            if(!e.isJsonObject())throw new IllegalArgumentException("Part must be object");
            // Names start with a letter followed by up to 63 letters, digits or underscores, and
            // must be unique ignoring case, so "Arm" and "arm" together are rejected.
            var o=e.getAsJsonObject(); var n=o.get("name"); if(n==null||!n.isJsonPrimitive()||!n.getAsJsonPrimitive().isString())throw new IllegalArgumentException("Part name must be string"); var name=n.getAsString(); if(!name.matches("[A-Za-z][A-Za-z0-9_]{0,63}")||!names.add(name.toLowerCase(java.util.Locale.ROOT)))throw new IllegalArgumentException("Invalid or duplicate part name");
            // Local offsets are limited to 4096 per axis, half extents to [0.01, 2], and velocity
            // length to MAX_SPEED.
            var local=vector(o,"center"); var half=vector(o,"half"); var velocity=vector(o,"velocity"); if(Math.max(Math.abs(local.x),Math.max(Math.abs(local.y),Math.abs(local.z)))>4096||Math.min(half.x,Math.min(half.y,half.z))<.01||Math.max(half.x,Math.max(half.y,half.z))>2||velocity.length()>MAX_SPEED)throw new IllegalArgumentException("Invalid part bounds/speed");
            double mass=number(o.get("mass")); if(mass<MIN_MASS||mass>MAX_MASS)throw new IllegalArgumentException("Invalid geom mass");
            // Rotation is read as w, x, y, z; a norm within 0.01 of 1 is accepted and divided out,
            // so a norm of 1.005 becomes exactly unit length.
            var q=array(o,"rotation",4); double norm=Math.sqrt(q[0]*q[0]+q[1]*q[1]+q[2]*q[2]+q[3]*q[3]); if(!Double.isFinite(norm)||Math.abs(norm-1)>.01)throw new IllegalArgumentException("Non-unit quaternion");
            result.add(new Part(name,origin.add(local),half,new Q(q[0]/norm,q[1]/norm,q[2]/norm,q[3]/norm),velocity,mass));
        }
        // Parts keep input order in an unmodifiable list.
        return List.copyOf(result);
    }

    private static V vector(JsonObject o,String key){var a=array(o,key,3);return new V(a[0],a[1],a[2]);}
    /**
     * The array must hold exactly count entries, each checked by number.
     */
    private static double[] array(JsonObject o,String key,int count){var e=o.get(key);if(e==null||!e.isJsonArray()||e.getAsJsonArray().size()!=count)throw new IllegalArgumentException("Invalid "+key);var a=new double[count];for(int i=0;i<count;i++)a[i]=number(e.getAsJsonArray().get(i));return a;}
    /**
     * Only JSON numbers pass, so numeric text such as "1.5" fails, and a literal too large for a
     * double, which parses to infinity, is rejected.
     */
    private static double number(JsonElement e){if(e==null||!e.isJsonPrimitive()||!e.getAsJsonPrimitive().isNumber())throw new IllegalArgumentException("Expected JSON number");double d=e.getAsDouble();if(!Double.isFinite(d))throw new IllegalArgumentException("Nonfinite number");return d;}
    /**
     * Also rejects a null vector.
     */
    static void finite(V v){if(v==null||!Double.isFinite(v.x)||!Double.isFinite(v.y)||!Double.isFinite(v.z))throw new IllegalArgumentException("Nonfinite vector");}

    // Rotation angle between the two parts' orientations.
    static double angle(Part a,Part b){var x=a.rotation;var y=b.rotation;return 2*Math.acos(Math.min(1,Math.abs(x.w*y.w+x.x*y.x+x.y*y.y+x.z*y.z)));}
    // Upper estimate of how far any point of the part moves between the two poses.
    static double travel(Part a,Part b){return b.center.sub(a.center).length()+Math.max(a.half.length(),b.half.length())*angle(a,b)+b.half.sub(a.half).length();}
    /**
     * Center and half extents blend linearly while rotation uses slerp; t=0 gives a's pose and t=1
     * gives b's.
     */
    static Box interpolate(Part a,Part b,double t){var q=a.rotation.joml().slerp(b.rotation.joml(),t);return new Box(a.center.mul(1-t).add(b.center.mul(t)),a.half.mul(1-t).add(b.half.mul(t)),new Q(q.w,q.x,q.y,q.z));}
    /**
     * Mass is 80 per unit of volume, kept in [10, 2000]; a 0.6 by 1.8 by 0.6 box has volume 0.648
     * and gets 51.84.
     */
    static double targetMass(double volume){return Math.max(10,Math.min(2000,volume*80));}
    /**
     * Kinetic energy using the reduced mass of the two bodies and a speed clamped to [0,
     * MAX_SPEED]; mass 1, target 80 and speed 10 give 0.5*(80/81)*100, about 49.4.
     */
    static double energy(double mass,double targetMass,double speed){double effective=mass*targetMass/(mass+targetMass);return .5*effective*Math.pow(Math.min(MAX_SPEED,Math.max(0,speed)),2);}
    /**
     * One point per 40 energy, capped at 20, so 49.4 gives about 1.23.
     */
    static float damage(double energy){return (float)Math.min(20,energy/40);}
    /**
     * Capped at 1.5; mass 1, target 80 and speed 10 give (2/81)*10/20, about 0.012.
     */
    static double impulse(double mass,double targetMass,double speed){return Math.min(1.5,(2*mass/(mass+targetMass))*Math.min(MAX_SPEED,speed)/20);}

    private BetaCombatGeometry(){}
}
