/*
 * Loads a glTF asset from a resource manager into triangle lists and draws them into a vertex
 * consumer, optionally posed by a skin or by node animation clips. load reads the JSON and its
 * buffers, flattens the node tree into one world matrix per mesh instance, decodes accessors into
 * float and int arrays, and wraps each draw call in a Primitive. It then measures bounds and
 * stores a center, base height and scale so the model stands on y = 0 at the requested height. At
 * render time each Primitive supplies skinned, node-animated or static positions, and emit
 * recenters and scales every vertex before writing it. Primitive keeps scratch arrays that skin
 * and applyNodeTransform overwrite on each call, so their contents are read straight after the
 * call that fills them.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class GltfMeshModel {
    /**
     * Used by load when LoadOptions.maxTriangles is zero or negative, and as the value in the
     * default options.
     */
    private static final int DEFAULT_MAX_TRIANGLES = 18000;
    /**
     * Height in blocks that the model's bounding box is scaled to; load also uses it when
     * targetHeightBlocks is zero or negative.
     */
    private static final float DEFAULT_TARGET_HEIGHT = 3.2F;
    /**
     * A template only: readMaterialColor clones it because load writes alpha and neutral white
     * into the returned array, which would otherwise change the default for every later primitive.
     */
    private static final float[] DEFAULT_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};
    /**
     * Compared with equals in Primitive to decide whether a node matrix has to be baked into the
     * transformed positions.
     */
    private static final Matrix4f IDENTITY_MATRIX = new Matrix4f();

    private final List<Primitive> primitives;
    /**
     * Non-null only when skinning is enabled and the first node using mesh 0 has a valid skin;
     * when present, renderInternal poses every primitive with joint data through it and never
     * builds node-animation matrices.
     */
    private final Skeleton skeleton;
    private final NodeHierarchy nodeHierarchy;
    /**
     * Null when the file has no usable translation or rotation channels; the clip lookups then
     * answer -1 or 0.
     */
    private final NodeAnimationLibrary nodeAnimations;
    /**
     * centerX, centerZ, minY and scale form the normalization used by emit and
     * sampleAttachmentDelta: a model-space point p becomes ((p.x - centerX) * scale, (p.y - minY)
     * * scale, (p.z - centerZ) * scale).
     */
    private final float centerX;
    private final float centerZ;
    private final float minY;
    private final float scale;
    private final AnimationProfile animationProfile;

    private GltfMeshModel(List<Primitive> primitives, Skeleton skeleton, NodeHierarchy nodeHierarchy,
            NodeAnimationLibrary nodeAnimations,
            float centerX, float centerZ, float minY, float scale, AnimationProfile profile) {
        this.primitives = primitives;
        this.skeleton = skeleton;
        this.nodeHierarchy = nodeHierarchy;
        this.nodeAnimations = nodeAnimations;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.minY = minY;
        this.scale = scale;
        this.animationProfile = profile;
    }

    /**
     * Selects what Skeleton.buildJointMatrices adds to the rest pose: NONE adds nothing, HUGGY
     * multiplies extra rotations onto named joints, CATNAP replaces joint translations and
     * rotations with a supplied pose sample.
     */
    public enum AnimationProfile {
        NONE,
        HUGGY,
        CATNAP
    }

    /**
     * A zero or negative targetHeightBlocks or maxTriangles falls back to the defaults inside
     * load; enableSkinning false means parseSkeleton returns null, so JOINTS_0 and WEIGHTS_0 are
     * never read and no skinned bounds are measured.
     */
    public record LoadOptions(float targetHeightBlocks, int maxTriangles, AnimationProfile animationProfile,
            boolean enableSkinning) {
        public static LoadOptions defaultOptions() {
            return new LoadOptions(DEFAULT_TARGET_HEIGHT, DEFAULT_MAX_TRIANGLES, AnimationProfile.NONE, true);
        }
    }

    /**
     * Drives the procedural skeleton pose; the look angles are in degrees and are limited before
     * use, and catNapPose is read only by the CATNAP profile.
     */
    public record AnimationInput(float ageInTicks, float walkAmount, float lookYawDeg, float lookPitchDeg,
            float attackAmount, Chapter3CatNapAnimations.PoseSample catNapPose) {
        public AnimationInput(float ageInTicks, float walkAmount, float lookYawDeg, float lookPitchDeg,
                float attackAmount) {
            // Leaves catNapPose null, which makes applyCatNapAnimation return at once, so a CATNAP
            // model stays in its rest pose.
            this(ageInTicks, walkAmount, lookYawDeg, lookPitchDeg, attackAmount, null);
        }
    }

    /**
     * phase goes through Mth.m_14036_ with bounds 0 and 1 and is multiplied by the clip duration;
     * applyTranslation false keeps every node's rest translation, and excludedNodeName names one
     * node whose channels are skipped.
     */
    public record NodeAnimationState(int clipIndex, float phase, boolean loop, boolean applyTranslation,
            String excludedNodeName) {
        public NodeAnimationState(int clipIndex, float phase, boolean loop) {
            // Convenience defaults: translation channels are applied and no node is excluded.
            this(clipIndex, phase, loop, true, null);
        }

        public NodeAnimationState(int clipIndex, float phase, boolean loop, boolean applyTranslation) {
            this(clipIndex, phase, loop, applyTranslation, null);
        }
    }

    /**
     * Clip names are compared case-insensitively and the first match wins; the returned index is
     * what NodeAnimationState.clipIndex expects.
     */
    public int findNodeAnimationClipIndex(String clipName) {
        if (nodeAnimations == null || clipName == null || clipName.isBlank()) {
            return -1;
        }
        return nodeAnimations.findClipIndex(clipName);
    }

    /**
     * The duration is the largest final key time over the clip's translation and rotation
     * channels; an unknown index gives 0.
     */
    public float getNodeAnimationClipDurationSeconds(int clipIndex) {
        if (nodeAnimations == null) {
            return 0.0F;
        }
        return nodeAnimations.getClipDuration(clipIndex);
    }

    public static GltfMeshModel load(ResourceManager resourceManager, ResourceLocation gltfLocation) throws IOException {
        return load(resourceManager, gltfLocation, LoadOptions.defaultOptions());
    }

    /**
     * Order matters: buffers are read before any accessor, the node hierarchy before the
     * animations that index into it, and mesh transforms before primitives so each mesh instance
     * gets its world matrix. Bounds come last because they depend on which node instances survived
     * exclusion and on the skeleton's rest pose.
     */
    public static GltfMeshModel load(ResourceManager resourceManager, ResourceLocation gltfLocation, LoadOptions options) throws IOException {
        JsonObject root = readJson(resourceManager, gltfLocation);
        // Path checks use the lower-cased resource path, so a folder spelled with capitals still
        // matches.
        ModelLoadProfile modelProfile = profileFor(gltfLocation.m_135815_().toLowerCase());
        boolean excludeGrabpackCableNodes = shouldExcludeGrabpackCableNodes(gltfLocation.m_135815_().toLowerCase());
        boolean forceStableVertexColor = modelProfile.forceStableVertexColor();
        boolean preserveTopology = modelProfile.preserveTopology();
        boolean forceOpaqueModel = modelProfile.forceOpaqueModel();
        // Any asset under the hand scanner folder gets neutral white color whatever its profile
        // says, which also discards its vertex colors further down.
        boolean forceNeutralColor = modelProfile.forceNeutralColor()
                || gltfLocation.m_135815_().toLowerCase().contains("/models/block/hand_scanner/");
        boolean forceDoubleSided = modelProfile.forceDoubleSided();
        boolean preferTexcoord1 = modelProfile.preferTexcoord1();
        boolean flipV = modelProfile.flipV();
        // Sliver-triangle filtering is disabled.
        boolean aggressiveTriangleCleanup = false;

        JsonArray buffersArray = root.getAsJsonArray("buffers");
        JsonArray bufferViews = root.getAsJsonArray("bufferViews");
        JsonArray accessors = root.getAsJsonArray("accessors");
        JsonArray meshes = root.getAsJsonArray("meshes");
        JsonArray materials = root.has("materials") ? root.getAsJsonArray("materials") : null;
        JsonArray nodes = root.has("nodes") ? root.getAsJsonArray("nodes") : null;
        JsonArray skins = root.has("skins") ? root.getAsJsonArray("skins") : null;

        // Missing core sections throw instead of producing an empty model; materials, nodes and
        // skins are optional and stay null when absent.
        if (buffersArray == null || bufferViews == null || accessors == null || meshes == null || meshes.size() == 0) {
            throw new IOException("GLTF is missing required sections: " + gltfLocation);
        }

        // Buffers are read eagerly, so a missing external buffer file fails the whole load with
        // IOException.
        List<byte[]> buffers = readBuffers(resourceManager, gltfLocation, buffersArray);
        NodeHierarchy nodeHierarchy = parseNodeHierarchy(nodes);
        // Animations target nodes through the hierarchy, so a file without nodes yields no clips.
        NodeAnimationLibrary nodeAnimations = parseNodeAnimations(
                root.has("animations") ? root.getAsJsonArray("animations") : null,
                accessors,
                bufferViews,
                buffers,
                nodeHierarchy);
        Skeleton skeleton = parseSkeleton(nodes, skins, accessors, bufferViews, buffers, options.enableSkinning,
                options.animationProfile);
        // Maps each mesh index to every node instance that references it, with that node's
        // accumulated world matrix; a mesh used by two nodes gets two entries and is therefore
        // stored and drawn twice.
        Map<Integer, List<NodeTransformRef>> meshTransforms = collectMeshTransforms(root, meshes.size(), nodes);

        List<Primitive> primitives = new ArrayList<>();
        for (int meshIndex = 0; meshIndex < meshes.size(); meshIndex++) {
            JsonObject mesh = meshes.get(meshIndex).getAsJsonObject();
            JsonArray primitiveArray = mesh.getAsJsonArray("primitives");
            if (primitiveArray == null || primitiveArray.size() == 0) {
                continue;
            }

            List<NodeTransformRef> nodeTransforms = meshTransforms.get(meshIndex);
            if (nodeTransforms == null || nodeTransforms.isEmpty()) {
                // A mesh that no node reaches is still drawn once with an identity matrix and node
                // index -1, so node animation never moves it.
                nodeTransforms = List.of(new NodeTransformRef(-1, new Matrix4f()));
            }

            for (NodeTransformRef nodeTransformRef : nodeTransforms) {
                // An excluded instance is skipped whole: none of its primitives enter the list or
                // the bounds.
                if (excludeGrabpackCableNodes && shouldExcludeCableNode(nodes, nodeTransformRef.nodeIndex())) {
                    continue;
                }
                Matrix4f nodeTransform = nodeTransformRef.transform();
                // The inverse-transpose of the upper 3x3 keeps normals perpendicular to surfaces
                // under non-uniform scale; for a pure rotation it equals the rotation.
                Matrix3f normalTransform = new Matrix3f(nodeTransform).invert().transpose();

                for (int i = 0; i < primitiveArray.size(); i++) {
                    JsonObject primitiveObject = primitiveArray.get(i).getAsJsonObject();
                    JsonObject attributes = primitiveObject.getAsJsonObject("attributes");
                    if (attributes == null || !attributes.has("POSITION")) {
                        continue;
                    }
                    // GLTF draw modes: 4 = triangles, 5 = triangle strip, 6 = triangle fan.
                    // Lines/points must be ignored.
                    int drawMode = getInt(primitiveObject, "mode", 4);
                    // Modes 0 to 3 are dropped here; anything above 3 reaches triangulateIndices,
                    // which returns modes other than 4, 5 and 6 unchanged.
                    if (drawMode <= 3) {
                        continue;
                    }

                    // Three components are requested: components the accessor lacks and elements
                    // past the end of the buffer read as 0 in readFloatAccessor.
                    float[] positions = readFloatAccessor(accessors, bufferViews, buffers,
                            attributes.get("POSITION").getAsInt(), 3);
                    float[] normals = attributes.has("NORMAL")
                            ? readFloatAccessor(accessors, bufferViews, buffers, attributes.get("NORMAL").getAsInt(), 3)
                            : null;

                    int uvAccessorIndex = resolveUvAccessorIndex(attributes, preferTexcoord1);
                    float[] uvs = uvAccessorIndex >= 0
                            ? readFloatAccessor(accessors, bufferViews, buffers, uvAccessorIndex, 2)
                            : null;
                    float[] vertexColors = attributes.has("COLOR_0")
                            ? readColorAccessor(accessors, bufferViews, buffers, attributes.get("COLOR_0").getAsInt())
                            : null;
                    // An all-black color array would multiply the material color down to black, so
                    // arrays whose RGB never exceeds 0.05 are discarded.
                    if (vertexColors != null && !hasMeaningfulVertexColor(vertexColors)) {
                        vertexColors = null;
                    }

                    int[] indices;
                    if (primitiveObject.has("indices")) {
                        indices = readIndexAccessor(accessors, bufferViews, buffers,
                                primitiveObject.get("indices").getAsInt());
                    } else {
                        // Non-indexed geometry gets one index per vertex in order; six vertices
                        // give 0..5, which mode 4 reads as two triangles.
                        int vertexCount = positions.length / 3;
                        indices = new int[vertexCount];
                        for (int v = 0; v < vertexCount; v++) {
                            indices[v] = v;
                        }
                    }

                    // Triangulation runs first so filtering and deduplication always see index
                    // triples; filtering removes triangles with non-finite coordinates or
                    // near-zero area.
                    indices = triangulateIndices(indices, drawMode);
                    indices = filterProblemTriangles(indices, positions, aggressiveTriangleCleanup);
                    if (!preserveTopology) {
                        // Only when topology is not preserved are repeated triangles removed, with
                        // any permutation of the same three indices counted as one triangle.
                        indices = deduplicateTriangles(indices);
                    }
                    // Every stored primitive records mode 4, which renderInternal and decimate
                    // test for.
                    drawMode = 4; // normalized to triangles
                    int[] jointIndices = null;
                    float[] jointWeights = null;
                    // Joint data is read only when a skeleton exists and both attributes are
                    // present; otherwise the primitive renders with static or node-animated
                    // positions.
                    if (skeleton != null && attributes.has("JOINTS_0") && attributes.has("WEIGHTS_0")) {
                        jointIndices = readIntAccessor(accessors, bufferViews, buffers, attributes.get("JOINTS_0").getAsInt(), 4);
                        jointWeights = readFloatAccessor(accessors, bufferViews, buffers, attributes.get("WEIGHTS_0").getAsInt(), 4);
                    }

                    int materialIndex = getInt(primitiveObject, "material", -1);
                    // Vertex colors are also dropped when the profile forces stable or neutral
                    // color or when the material name matches shouldIgnoreVertexColors.
                    if (vertexColors != null
                            && (forceStableVertexColor || forceNeutralColor
                            || shouldIgnoreVertexColors(materials, materialIndex))) {
                        vertexColors = null;
                    }
                    // readMaterialColor returns a fresh array, so the writes below affect this
                    // primitive only.
                    float[] color = readMaterialColor(materials, materialIndex);
                    if (forceOpaqueModel) {
                        color[3] = 1.0F;
                    }
                    if (forceNeutralColor) {
                        color[0] = 1.0F;
                        color[1] = 1.0F;
                        color[2] = 1.0F;
                        color[3] = 1.0F;
                    }
                    // A double-sided primitive emits each triangle twice in renderInternal, the
                    // second time reversed and with negated normals.
                    boolean doubleSided = forceDoubleSided || isMaterialDoubleSided(materials, materialIndex);
                    // The matrices are copied so primitives built from the same node instance do
                    // not share mutable matrix objects.
                    primitives.add(new Primitive(positions, normals, uvs, vertexColors, indices, jointIndices,
                            jointWeights,
                            color, drawMode, nodeTransformRef.nodeIndex(), new Matrix4f(nodeTransform),
                            new Matrix3f(normalTransform), doubleSided, flipV));
                }
            }
        }

        if (primitives.isEmpty()) {
            throw new IOException("No supported primitives found in: " + gltfLocation);
        }

        // The budget counts triangles across all primitives, and decimation runs only when
        // topology is not preserved.
        int maxTriangles = options.maxTriangles > 0 ? options.maxTriangles : DEFAULT_MAX_TRIANGLES;
        if (!preserveTopology) {
            primitives = decimate(primitives, maxTriangles);
        }
        Bounds bounds = computeBounds(primitives);
        // Skinned bounds use the rest-pose joint matrices and replace the static bounds when
        // available, because skinned vertices are placed by joint matrices rather than by the node
        // matrix.
        Bounds skinnedBounds = computeSkinnedBounds(primitives, skeleton);
        if (skinnedBounds != null) {
            bounds = skinnedBounds;
        }
        float targetHeight = options.targetHeightBlocks > 0.0F ? options.targetHeightBlocks : DEFAULT_TARGET_HEIGHT;
        // The 0.0001 floor avoids dividing by zero for a flat model. Example: bounds from y -0.2
        // to 1.4 give height 1.6, and a target of 3.2 then gives scale 2.0.
        float modelHeight = Math.max(bounds.maxY - bounds.minY, 0.0001F);
        float scale = targetHeight / modelHeight;

        // X and Z are centered on the box midpoint while Y keeps the minimum, so emit puts the
        // lowest point of the model at y = 0.
        float centerX = (bounds.minX + bounds.maxX) * 0.5F;
        float centerZ = (bounds.minZ + bounds.maxZ) * 0.5F;
        float minY = bounds.minY;

        return new GltfMeshModel(primitives, skeleton, nodeHierarchy, nodeAnimations, centerX, centerZ, minY,
                scale, options.animationProfile);
    }

    /**
     * Picks loading flags from the lower-cased path; each branch returns preserveTopology true and
     * forceDoubleSided true with the other five flags false.
     */
    private static ModelLoadProfile profileFor(String path) {
        if (path.contains("/models/grabpack/")) {
            return new ModelLoadProfile(false, true, false, false, true, false, false);
        }
        if (path.endsWith("/models/block/vent_door.gltf")
                || path.endsWith("/models/block/sliding_gate.gltf")
                || path.endsWith("/models/block/crash_gate.gltf")) {
            return new ModelLoadProfile(false, true, false, false, true, false, false);
        }
        return new ModelLoadProfile(false, true, false, false, true, false, false);
    }

    private static boolean shouldExcludeGrabpackCableNodes(String path) {
        // For launcher.gltf and main.gltf, nodes named sen / senn* are hidden.
        return path.endsWith("/launcher.gltf") || path.endsWith("/main.gltf");
    }

    /**
     * Flags read once per load: forceOpaqueModel sets material alpha to 1, forceNeutralColor sets
     * the material color to white, preferTexcoord1 favours the second UV set, and flipV makes emit
     * use 1 - v.
     */
    private record ModelLoadProfile(
            boolean forceStableVertexColor,
            boolean preserveTopology,
            boolean forceOpaqueModel,
            boolean forceNeutralColor,
            boolean forceDoubleSided,
            boolean preferTexcoord1,
            boolean flipV) {
    }

    /**
     * Compares the trimmed, lower-cased node name, so " Sen " and "SENN_2" match while "sensor"
     * does not; unnamed or out-of-range nodes are never excluded.
     */
    static boolean shouldExcludeCableNode(JsonArray nodesArray, int nodeIndex) {
        if (nodesArray == null || nodeIndex < 0 || nodeIndex >= nodesArray.size()) {
            return false;
        }
        JsonObject node = nodesArray.get(nodeIndex).getAsJsonObject();
        if (!node.has("name")) {
            return false;
        }
        String name = normalizeNodeName(node.get("name").getAsString());
        return name.equals("sen") || name.startsWith("senn");
    }

    /**
     * Preference order: TEXCOORD_1 when asked for and present, then TEXCOORD_0, then TEXCOORD_1 as
     * a last resort; -1 means the primitive has no UVs and emit writes u and v as 0.
     */
    private static int resolveUvAccessorIndex(JsonObject attributes, boolean preferTexcoord1) {
        if (preferTexcoord1 && attributes.has("TEXCOORD_1")) {
            return attributes.get("TEXCOORD_1").getAsInt();
        }
        if (attributes.has("TEXCOORD_0")) {
            return attributes.get("TEXCOORD_0").getAsInt();
        }
        if (attributes.has("TEXCOORD_1")) {
            return attributes.get("TEXCOORD_1").getAsInt();
        }
        return -1;
    }

    /**
     * Passes no animation input and a white tint; a skeleton, if present, is still posed with its
     * profile and a null input.
     */
    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {
        render(poseStack, consumer, packedLight, packedOverlay, null, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
            AnimationInput animationInput) {
        render(poseStack, consumer, packedLight, packedOverlay, animationInput, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * The tint channels go through Mth.m_14036_ with bounds 0 and 1 in renderInternal and then
     * multiply material and vertex colors in emit.
     */
    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
            AnimationInput animationInput, float tintRed, float tintGreen, float tintBlue, float tintAlpha) {
        renderInternal(poseStack, consumer, packedLight, packedOverlay, animationInput, null, tintRed, tintGreen,
                tintBlue, tintAlpha, false);
    }

    /**
     * The node-animation state takes effect only when the model has no skeleton; with a skeleton
     * renderInternal takes the skinning path and never samples the clip.
     */
    public void renderNodeAnimation(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
            NodeAnimationState nodeAnimationState, float tintRed, float tintGreen, float tintBlue, float tintAlpha) {
        renderInternal(poseStack, consumer, packedLight, packedOverlay, null, nodeAnimationState, tintRed, tintGreen,
                tintBlue, tintAlpha, false);
    }

    /**
     * Returns a copy of the named node's global matrix for the given state, in the file's model
     * space before centering and scaling, or null when the name, clip or hierarchy is missing; the
     * copy lets callers modify it freely.
     */
    public Matrix4f sampleNodeAnimationTransform(NodeAnimationState nodeAnimationState, String nodeName) {
        if (nodeHierarchy == null || nodeAnimations == null || nodeAnimationState == null || nodeName == null
                || nodeName.isBlank()) {
            return null;
        }
        Integer nodeIndex = nodeHierarchy.nameLookup().get(normalizeNodeName(nodeName));
        if (nodeIndex == null || nodeIndex < 0 || nodeIndex >= nodeHierarchy.nodes().length) {
            return null;
        }
        // The whole hierarchy is sampled even for one node, because a global matrix depends on
        // every ancestor.
        Matrix4f[] matrices = buildAnimatedNodeMatrices(nodeAnimationState);
        if (matrices == null || nodeIndex >= matrices.length || matrices[nodeIndex] == null) {
            return null;
        }
        return new Matrix4f(matrices[nodeIndex]);
    }

    /**
     * Returns the matrix that carries a point attached to the node from its rest position to its
     * animated position, in the same centered and scaled space emit writes; the identity when
     * sampling fails.
     */
    public Matrix4f sampleAttachmentDelta(NodeAnimationState state, String nodeName) {
        Matrix4f animated = sampleNodeAnimationTransform(state, nodeName);
        if (animated == null) return new Matrix4f();

        // The lookup cannot miss here: a non-null result above required this name to be present.
        int index = nodeHierarchy.nameLookup().get(normalizeNodeName(nodeName));
        Matrix4f bind = new Matrix4f();
        // Builds the rest-pose global matrix by walking up to the root and prepending each
        // ancestor's local matrix, giving root * ... * parent * node.
        for (int i = index; i >= 0; i = nodeHierarchy.parents()[i]) {
            Node n = nodeHierarchy.nodes()[i];
            Matrix4f local = new Matrix4f().translationRotateScale(n.tx, n.ty, n.tz, n.rx, n.ry, n.rz, n.rw, n.sx, n.sy, n.sz);
            bind = local.mul(bind);
        }

        // The same mapping as emit: the translation is applied first, then the scaling, so p
        // becomes (p - (centerX, minY, centerZ)) * scale.
        Matrix4f normalized = new Matrix4f()
                .scaling(scale)
                .translate(-centerX, -minY, -centerZ);

        return normalizedAttachmentDelta(normalized, animated, bind);
    }

    /**
     * Read right to left on a point in render space: undo the normalization into model space, undo
     * the rest global matrix into node space, apply the animated global matrix, then normalize
     * again. When animated equals bind the result is the identity.
     */
    static Matrix4f normalizedAttachmentDelta(Matrix4f normalized, Matrix4f animated, Matrix4f bind) {
        return new Matrix4f(normalized)
                .mul(animated)
                .mul(new Matrix4f(bind).invert())
                .mul(new Matrix4f(normalized).invert());
    }

    /**
     * Pose priority per primitive: skinning when a skeleton exists and the primitive has joint
     * data, else node animation when a state was given and the model has no skeleton, else the
     * positions baked with the static node matrix.
     */
    private void renderInternal(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
            AnimationInput animationInput, NodeAnimationState nodeAnimationState, float tintRed, float tintGreen,
            float tintBlue, float tintAlpha, boolean forceOpaqueAlpha) {
        float clampedTintRed = Mth.m_14036_(tintRed, 0.0F, 1.0F);
        float clampedTintGreen = Mth.m_14036_(tintGreen, 0.0F, 1.0F);
        float clampedTintBlue = Mth.m_14036_(tintBlue, 0.0F, 1.0F);
        float clampedTintAlpha = Mth.m_14036_(tintAlpha, 0.0F, 1.0F);
        // Joint matrices are rebuilt on every call and never come back null, so with a skeleton
        // every primitive with joint data is skinned, even with AnimationProfile.NONE.
        Matrix4f[] jointMatrices = skeleton != null
                ? skeleton.buildJointMatrices(animationProfile, animationInput)
                : null;
        Matrix4f[] animatedNodeMatrices = jointMatrices == null && nodeAnimationState != null
                ? buildAnimatedNodeMatrices(nodeAnimationState)
                : null;
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f poseMatrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();
        // Splits each packed int into its low and high 16 bits; 0x00F000F0 gives lightU 240 and
        // lightV 240.
        int lightU = packedLight & 0xFFFF;
        int lightV = packedLight >>> 16 & 0xFFFF;
        int overlayU = packedOverlay & 0xFFFF;
        int overlayV = packedOverlay >>> 16 & 0xFFFF;

        for (Primitive primitive : primitives) {
            // Safety-net: never feed lines/points into quad emitters.
            if (primitive.drawMode != 4) {
                continue;
            }
            float[] positions = primitive.transformedPositions;
            float[] normals = primitive.transformedNormals;
            if (jointMatrices != null && primitive.jointIndices != null && primitive.jointWeights != null) {
                // skin overwrites the primitive's scratch arrays, so they are taken right after
                // the call. Skinned positions do not get the static node matrix; the joint
                // matrices place them.
                primitive.skin(jointMatrices);
                positions = primitive.skinnedPositions;
                normals = primitive.skinnedNormals;
            } else if (animatedNodeMatrices != null && primitive.nodeIndex >= 0
                    && primitive.nodeIndex < animatedNodeMatrices.length) {
                // The animated global matrix replaces the static one and is applied to the raw
                // positions, not to transformedPositions.
                primitive.applyNodeTransform(animatedNodeMatrices[primitive.nodeIndex]);
                positions = primitive.animatedPositions;
                normals = primitive.animatedNormals;
            }
            float baseRed = Mth.m_14036_(primitive.color[0], 0.0F, 1.0F);
            float baseGreen = Mth.m_14036_(primitive.color[1], 0.0F, 1.0F);
            float baseBlue = Mth.m_14036_(primitive.color[2], 0.0F, 1.0F);
            float baseAlpha = Mth.m_14036_(primitive.color[3], 0.0F, 1.0F);

            // Only complete triples are walked; a trailing one or two indices are ignored.
            for (int i = 0; i + 2 < primitive.indices.length; i += 3) {
                int v0 = primitive.indices[i];
                int v1 = primitive.indices[i + 1];
                int v2 = primitive.indices[i + 2];
                // Triangles are checked against the positions used for this frame, since skinned
                // or animated values differ from those filtered at load time.
                if (!isValidVertex(positions, v0) || !isValidVertex(positions, v1) || !isValidVertex(positions, v2)) {
                    continue;
                }
                if (!isFiniteTriangle(positions, v0, v1, v2)) {
                    continue;
                }

                float[] faceNormal = null;
                // A face normal is computed only when the primitive has no normals; all three
                // vertices share it, and the reversed copy negates it.
                if (normals == null) {
                    faceNormal = computeFaceNormal(positions, v0, v1, v2);
                }

                emit(consumer, poseMatrix, normalMatrix, primitive, positions, normals, v0, faceNormal, baseRed,
                        baseGreen, baseBlue, baseAlpha, clampedTintRed, clampedTintGreen, clampedTintBlue, clampedTintAlpha,
                        lightU,
                        lightV, overlayU, overlayV, forceOpaqueAlpha, 1.0F);
                emit(consumer, poseMatrix, normalMatrix, primitive, positions, normals, v1, faceNormal, baseRed,
                        baseGreen, baseBlue, baseAlpha, clampedTintRed, clampedTintGreen, clampedTintBlue, clampedTintAlpha,
                        lightU,
                        lightV, overlayU, overlayV, forceOpaqueAlpha, 1.0F);
                emit(consumer, poseMatrix, normalMatrix, primitive, positions, normals, v2, faceNormal, baseRed,
                        baseGreen, baseBlue, baseAlpha, clampedTintRed, clampedTintGreen, clampedTintBlue, clampedTintAlpha,
                        lightU,
                        lightV, overlayU, overlayV, forceOpaqueAlpha, 1.0F);

                // The back copy reverses the winding to v2, v1, v0 and passes normalSign -1, so
                // the back face carries the opposite normal.
                if (primitive.doubleSided) {
                    emit(consumer, poseMatrix, normalMatrix, primitive, positions, normals, v2, faceNormal, baseRed,
                            baseGreen, baseBlue, baseAlpha, clampedTintRed, clampedTintGreen, clampedTintBlue, clampedTintAlpha,
                            lightU, lightV, overlayU, overlayV, forceOpaqueAlpha, -1.0F);
                    emit(consumer, poseMatrix, normalMatrix, primitive, positions, normals, v1, faceNormal, baseRed,
                            baseGreen, baseBlue, baseAlpha, clampedTintRed, clampedTintGreen, clampedTintBlue, clampedTintAlpha,
                            lightU, lightV, overlayU, overlayV, forceOpaqueAlpha, -1.0F);
                    emit(consumer, poseMatrix, normalMatrix, primitive, positions, normals, v0, faceNormal, baseRed,
                            baseGreen, baseBlue, baseAlpha, clampedTintRed, clampedTintGreen, clampedTintBlue, clampedTintAlpha,
                            lightU, lightV, overlayU, overlayV, forceOpaqueAlpha, -1.0F);
                }
            }
        }
    }

    /**
     * Writes one vertex: maps the position into normalized space, picks a normal, reads UV and
     * vertex color, and multiplies the colors; a vertex whose normalized position is not finite is
     * not written.
     */
    private void emit(VertexConsumer consumer, Matrix4f poseMatrix, Matrix3f normalMatrix, Primitive primitive,
            float[] positions, float[] normals, int vertex, float[] fallbackNormal, float baseRed, float baseGreen,
            float baseBlue, float baseAlpha, float tintRed, float tintGreen, float tintBlue, float tintAlpha,
            int lightU,
            int lightV, int overlayU, int overlayV, boolean forceOpaqueAlpha, float normalSign) {
        int p = vertex * 3;
        float rawX = positions[p];
        float rawY = positions[p + 1];
        float rawZ = positions[p + 2];
        // Example: with centerX 0.5, minY -0.2 and scale 2, a raw point at x 0.5 and y -0.2 maps
        // to x 0 and y 0, and raw y 1.4 maps to y 3.2.
        float x = (rawX - centerX) * scale;
        float y = (rawY - minY) * scale;
        float z = (rawZ - centerZ) * scale;
        if (!isFiniteValue(x) || !isFiniteValue(y) || !isFiniteValue(z)) {
            return;
        }

        float nx;
        float ny;
        float nz;
        // Normal source order: the per-vertex normal when its index is in range, then the face
        // normal, then straight up (0, 1, 0).
        if (normals != null && isValidVertex(normals, vertex)) {
            nx = normals[p];
            ny = normals[p + 1];
            nz = normals[p + 2];
        } else if (fallbackNormal != null) {
            nx = fallbackNormal[0];
            ny = fallbackNormal[1];
            nz = fallbackNormal[2];
        } else {
            nx = 0.0F;
            ny = 1.0F;
            nz = 0.0F;
        }
        if (!isFiniteValue(nx) || !isFiniteValue(ny) || !isFiniteValue(nz)) {
            nx = 0.0F;
            ny = 1.0F;
            nz = 0.0F;
        }
        // The length comes from Mth.m_14116_ of the squared sum; blended or transformed normals
        // are divided by it, and a length at or below 0.0001 gives (0, 1, 0) instead of dividing
        // by a tiny value.
        float normalLen = Mth.m_14116_(nx * nx + ny * ny + nz * nz);
        if (normalLen > 0.0001F) {
            nx /= normalLen;
            ny /= normalLen;
            nz /= normalLen;
        } else {
            nx = 0.0F;
            ny = 1.0F;
            nz = 0.0F;
        }
        // The sign is applied after normalization, so the reversed copy of a double-sided triangle
        // gets the exact opposite unit normal.
        nx *= normalSign;
        ny *= normalSign;
        nz *= normalSign;

        float u = 0.0F;
        float v = 0.0F;
        if (primitive.uvs != null) {
            int uv = vertex * 2;
            // A UV array shorter than the vertex count leaves u and v at 0 rather than reading out
            // of range.
            if (uv + 1 < primitive.uvs.length) {
                u = primitive.uvs[uv];
                // With flipV, v 0.25 becomes 0.75.
                v = primitive.flipV ? 1.0F - primitive.uvs[uv + 1] : primitive.uvs[uv + 1];
                if (!isFiniteValue(u)) {
                    u = 0.0F;
                }
                if (!isFiniteValue(v)) {
                    v = 0.0F;
                }
                u = sanitizeUv(u);
                v = sanitizeUv(v);
            }
        }

        float vertexRed = 1.0F;
        float vertexGreen = 1.0F;
        float vertexBlue = 1.0F;
        float vertexAlpha = 1.0F;
        if (primitive.vertexColors != null) {
            int c = vertex * 4;
            if (c + 3 < primitive.vertexColors.length) {
                vertexRed = Mth.m_14036_(primitive.vertexColors[c], 0.0F, 1.0F);
                vertexGreen = Mth.m_14036_(primitive.vertexColors[c + 1], 0.0F, 1.0F);
                vertexBlue = Mth.m_14036_(primitive.vertexColors[c + 2], 0.0F, 1.0F);
                vertexAlpha = Mth.m_14036_(primitive.vertexColors[c + 3], 0.0F, 1.0F);
            }
        }

        // Material color, vertex color and tint multiply, then scale to 0..255 with truncation:
        // 0.5 * 1 * 1 gives 127, not 128.
        int red = (int) (Mth.m_14036_(baseRed * vertexRed * tintRed, 0.0F, 1.0F) * 255.0F);
        int green = (int) (Mth.m_14036_(baseGreen * vertexGreen * tintGreen, 0.0F, 1.0F) * 255.0F);
        int blue = (int) (Mth.m_14036_(baseBlue * vertexBlue * tintBlue, 0.0F, 1.0F) * 255.0F);
        // forceOpaqueAlpha ignores material and vertex alpha and keeps only the tint alpha; both
        // callers of renderInternal pass false.
        int alpha = forceOpaqueAlpha
                ? (int) (Mth.m_14036_(tintAlpha, 0.0F, 1.0F) * 255.0F)
                : (int) (Mth.m_14036_(baseAlpha * vertexAlpha * tintAlpha, 0.0F, 1.0F) * 255.0F);

        consumer.m_252986_(poseMatrix, x, y, z)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_7122_(overlayU, overlayV)
                .m_7120_(lightU, lightV)
                .m_252939_(normalMatrix, nx, ny, nz)
                .m_5752_();
    }

    /**
     * Thins every triangle primitive by the same ratio, keeping evenly spaced triangles; the new
     * primitive shares the source's vertex arrays and only its index array is shorter.
     */
    private static List<Primitive> decimate(List<Primitive> source, int maxTriangles) {
        if (maxTriangles <= 0) {
            return source;
        }
        int total = 0;
        for (Primitive primitive : source) {
            if (primitive.drawMode == 4) {
                total += primitive.indices.length / 3;
            }
        }
        if (total <= maxTriangles) {
            return source;
        }

        // Example: 36000 triangles with a budget of 18000 give keepRatio 0.5; a ratio of 0.995 or
        // more keeps everything.
        float keepRatio = Mth.m_14036_((float) maxTriangles / total, 0.0F, 1.0F);
        if (keepRatio >= 0.995F) {
            return source;
        }

        List<Primitive> out = new ArrayList<>(source.size());
        for (Primitive primitive : source) {
            if (primitive.drawMode != 4) {
                // Non-triangle primitives are passed through unchanged.
                out.add(primitive);
                continue;
            }
            int triCount = primitive.indices.length / 3;
            // At least one triangle survives per primitive, so many small primitives can leave the
            // total above the budget.
            int keepTriangles = Math.max(1, Math.round(triCount * keepRatio));
            if (keepTriangles >= triCount) {
                out.add(primitive);
                continue;
            }

            int[] reduced = new int[keepTriangles * 3];
            for (int kept = 0; kept < keepTriangles; kept++) {
                // Picks span the range including the first and last triangle: with 10 triangles
                // and 4 kept, the picks are round(k * 9 / 3) = 0, 3, 6, 9; a single kept triangle
                // is the middle one.
                int tri = keepTriangles == 1
                        ? triCount / 2
                        : (int) Math.round((double) (kept * (triCount - 1)) / (double) (keepTriangles - 1));
                int base = tri * 3;
                int write = kept * 3;
                reduced[write] = primitive.indices[base];
                reduced[write + 1] = primitive.indices[base + 1];
                reduced[write + 2] = primitive.indices[base + 2];
            }

            out.add(new Primitive(primitive.positions, primitive.normals, primitive.uvs, primitive.vertexColors,
                    reduced, primitive.jointIndices, primitive.jointWeights,
                    primitive.color, primitive.drawMode, primitive.nodeIndex, primitive.modelTransform,
                    primitive.normalTransform, primitive.doubleSided, primitive.flipV));
        }
        return out;
    }

    /**
     * Turns strip or fan index lists into plain triples and skips triangles that repeat an index;
     * fewer than three indices give an empty array, and mode 4 input is returned as it is.
     */
    private static int[] triangulateIndices(int[] source, int drawMode) {
        if (source == null || source.length < 3) {
            return new int[0];
        }
        if (drawMode == 4) {
            return source;
        }

        // n indices can produce at most n - 2 triangles, so this size already fits; the growth
        // check below keeps every write in range regardless.
        int[] buffer = new int[Math.max(3, (source.length - 2) * 3)];
        int count = 0;

        if (drawMode == 5) {
            // Triangle strip with alternating winding.
            for (int i = 2; i < source.length; i++) {
                int a = source[i - 2];
                int b = source[i - 1];
                int c = source[i];
                // Swapping the first two indices on odd steps keeps the strip's triangles facing
                // one way: [0, 1, 2, 3] gives (0, 1, 2) and then (2, 1, 3).
                if ((i & 1) == 1) {
                    int swap = a;
                    a = b;
                    b = swap;
                }
                if (a == b || b == c || a == c) {
                    continue;
                }
                if (count + 3 > buffer.length) {
                    buffer = Arrays.copyOf(buffer, buffer.length * 2);
                }
                buffer[count++] = a;
                buffer[count++] = b;
                buffer[count++] = c;
            }
            return Arrays.copyOf(buffer, count);
        }

        if (drawMode == 6) {
            // Triangle fan.
            int center = source[0];
            for (int i = 2; i < source.length; i++) {
                int b = source[i - 1];
                int c = source[i];
                if (center == b || b == c || center == c) {
                    continue;
                }
                if (count + 3 > buffer.length) {
                    buffer = Arrays.copyOf(buffer, buffer.length * 2);
                }
                buffer[count++] = center;
                buffer[count++] = b;
                buffer[count++] = c;
            }
            return Arrays.copyOf(buffer, count);
        }

        // Unknown mode: indices are returned unchanged.
        return source;
    }

    /**
     * Drops degenerate triangles and any triangle whose three indices were already seen in any
     * order; the first occurrence keeps its winding, so a reversed copy such as (0, 2, 1) after
     * (0, 1, 2) is dropped too.
     */
    private static int[] deduplicateTriangles(int[] source) {
        if (source == null || source.length < 3) {
            return new int[0];
        }
        int triangleCount = source.length / 3;
        int[] out = new int[triangleCount * 3];
        int outCount = 0;
        HashSet<String> seen = new HashSet<>(triangleCount * 2);
        for (int i = 0; i + 2 < source.length; i += 3) {
            int a = source[i];
            int b = source[i + 1];
            int c = source[i + 2];
            if (a == b || b == c || a == c) {
                continue;
            }
            int s0 = Math.min(a, Math.min(b, c));
            int s2 = Math.max(a, Math.max(b, c));
            // The middle value comes from the sum: for (5, 2, 9) the minimum is 2, the maximum 9
            // and the middle 5, giving the key "2:5:9".
            int s1 = a + b + c - s0 - s2;
            String key = s0 + ":" + s1 + ":" + s2;
            if (!seen.add(key)) {
                continue;
            }
            out[outCount++] = a;
            out[outCount++] = b;
            out[outCount++] = c;
        }
        return Arrays.copyOf(out, outCount);
    }

    /**
     * Covers every stored vertex, including ones no index references, after applying the
     * primitive's static node matrix.
     */
    private static Bounds computeBounds(List<Primitive> primitives) {
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float minZ = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        float maxZ = Float.NEGATIVE_INFINITY;

        for (Primitive primitive : primitives) {
            for (int i = 0; i < primitive.positions.length; i += 3) {
                float x = primitive.positions[i];
                float y = primitive.positions[i + 1];
                float z = primitive.positions[i + 2];
                if (primitive.hasTransform()) {
                    // m30, m31 and m32 hold the translation, so these three lines compute
                    // transform * (x, y, z, 1).
                    float transformedX = primitive.modelTransform.m00() * x + primitive.modelTransform.m10() * y + primitive.modelTransform.m20() * z + primitive.modelTransform.m30();
                    float transformedY = primitive.modelTransform.m01() * x + primitive.modelTransform.m11() * y + primitive.modelTransform.m21() * z + primitive.modelTransform.m31();
                    float transformedZ = primitive.modelTransform.m02() * x + primitive.modelTransform.m12() * y + primitive.modelTransform.m22() * z + primitive.modelTransform.m32();
                    x = transformedX;
                    y = transformedY;
                    z = transformedZ;
                }
                if (x < minX) {
                    minX = x;
                }
                if (y < minY) {
                    minY = y;
                }
                if (z < minZ) {
                    minZ = z;
                }
                if (x > maxX) {
                    maxX = x;
                }
                if (y > maxY) {
                    maxY = y;
                }
                if (z > maxZ) {
                    maxZ = z;
                }
            }
        }

        return new Bounds(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Measures the rest pose as the skin produces it; primitives without joint data use their
     * positions with the static node matrix. Non-finite points are skipped, and null means there
     * is no skeleton or no finite point.
     */
    private static Bounds computeSkinnedBounds(List<Primitive> primitives, Skeleton skeleton) {
        if (skeleton == null) {
            return null;
        }
        Matrix4f[] jointMatrices = skeleton.buildJointMatrices(AnimationProfile.NONE, null);
        if (jointMatrices == null || jointMatrices.length == 0) {
            return null;
        }
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float minZ = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        float maxZ = Float.NEGATIVE_INFINITY;
        boolean foundAny = false;

        for (Primitive primitive : primitives) {
            float[] sourcePositions = primitive.positions;
            if (primitive.jointIndices != null && primitive.jointWeights != null) {
                // This fills the primitive's skinned scratch arrays, which renderInternal refills
                // on every frame anyway.
                primitive.skin(jointMatrices);
                if (primitive.skinnedPositions != null && primitive.skinnedPositions.length == primitive.positions.length) {
                    sourcePositions = primitive.skinnedPositions;
                }
            }
            for (int i = 0; i + 2 < sourcePositions.length; i += 3) {
                float x = sourcePositions[i];
                float y = sourcePositions[i + 1];
                float z = sourcePositions[i + 2];
                // The static matrix is applied only to unskinned positions; skinned ones already
                // sit where the joints put them.
                if (primitive.hasTransform() && sourcePositions == primitive.positions) {
                    float transformedX = primitive.modelTransform.m00() * x + primitive.modelTransform.m10() * y + primitive.modelTransform.m20() * z + primitive.modelTransform.m30();
                    float transformedY = primitive.modelTransform.m01() * x + primitive.modelTransform.m11() * y + primitive.modelTransform.m21() * z + primitive.modelTransform.m31();
                    float transformedZ = primitive.modelTransform.m02() * x + primitive.modelTransform.m12() * y + primitive.modelTransform.m22() * z + primitive.modelTransform.m32();
                    x = transformedX;
                    y = transformedY;
                    z = transformedZ;
                }
                if (!isFiniteValue(x) || !isFiniteValue(y) || !isFiniteValue(z)) {
                    continue;
                }
                foundAny = true;
                if (x < minX) minX = x;
                if (y < minY) minY = y;
                if (z < minZ) minZ = z;
                if (x > maxX) maxX = x;
                if (y > maxY) maxY = y;
                if (z > maxZ) maxZ = z;
            }
        }
        if (!foundAny) {
            return null;
        }
        return new Bounds(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Non-finite values become 0; finite values, including those outside 0..1, pass unchanged.
     */
    private static float sanitizeUv(float value) {
        if (!isFiniteValue(value)) {
            return 0.0F;
        }
        return value;
    }

    /**
     * Returns an empty map when there are no nodes, in which case load draws every mesh once with
     * an identity matrix.
     */
    private static Map<Integer, List<NodeTransformRef>> collectMeshTransforms(JsonObject root, int meshCount, JsonArray nodesArray) {
        Map<Integer, List<NodeTransformRef>> meshTransforms = new HashMap<>();
        if (nodesArray == null || nodesArray.size() == 0) {
            // No node hierarchy means identity transforms.
            return meshTransforms;
        }

        JsonArray scenes = root.has("scenes") ? root.getAsJsonArray("scenes") : null;
        // The "scene" index defaults to 0; an out-of-range index or a scene without root nodes
        // falls through to the parentless-node search below.
        int defaultScene = getInt(root, "scene", 0);
        if (scenes != null && defaultScene >= 0 && defaultScene < scenes.size()) {
            JsonObject scene = scenes.get(defaultScene).getAsJsonObject();
            JsonArray roots = scene.has("nodes") ? scene.getAsJsonArray("nodes") : null;
            if (roots != null && roots.size() > 0) {
                for (int i = 0; i < roots.size(); i++) {
                    collectMeshTransformsFromNode(nodesArray, roots.get(i).getAsInt(), new Matrix4f(), meshTransforms, meshCount);
                }
                return meshTransforms;
            }
        }

        // Fallback roots are the nodes that no other node lists as a child; child indices out of
        // range are ignored.
        boolean[] childFlags = new boolean[nodesArray.size()];
        for (int i = 0; i < nodesArray.size(); i++) {
            JsonObject node = nodesArray.get(i).getAsJsonObject();
            if (!node.has("children")) {
                continue;
            }
            JsonArray children = node.getAsJsonArray("children");
            for (int c = 0; c < children.size(); c++) {
                int childIndex = children.get(c).getAsInt();
                if (childIndex >= 0 && childIndex < childFlags.length) {
                    childFlags[childIndex] = true;
                }
            }
        }

        for (int i = 0; i < nodesArray.size(); i++) {
            if (!childFlags[i]) {
                collectMeshTransformsFromNode(nodesArray, i, new Matrix4f(), meshTransforms, meshCount);
            }
        }

        return meshTransforms;
    }

    /**
     * Depth-first walk that accumulates parent * local: a node translated by (1, 0, 0) with a
     * child translated by (0, 2, 0) puts the child at (1, 2, 0). Mesh indices outside the mesh
     * list are ignored.
     */
    private static void collectMeshTransformsFromNode(JsonArray nodesArray, int nodeIndex, Matrix4f parentTransform, Map<Integer, List<NodeTransformRef>> meshTransforms, int meshCount) {
        if (nodeIndex < 0 || nodeIndex >= nodesArray.size()) {
            return;
        }
        JsonObject node = nodesArray.get(nodeIndex).getAsJsonObject();
        Matrix4f localTransform = localMatrixFromNode(node);
        Matrix4f globalTransform = new Matrix4f(parentTransform).mul(localTransform);

        int meshIndex = getInt(node, "mesh", -1);
        if (meshIndex >= 0 && meshIndex < meshCount) {
            meshTransforms.computeIfAbsent(meshIndex, ignored -> new ArrayList<>())
                    .add(new NodeTransformRef(nodeIndex, globalTransform));
        }

        if (!node.has("children")) {
            return;
        }

        JsonArray children = node.getAsJsonArray("children");
        for (int i = 0; i < children.size(); i++) {
            collectMeshTransformsFromNode(nodesArray, children.get(i).getAsInt(), globalTransform, meshTransforms, meshCount);
        }
    }

    /**
     * An explicit matrix takes precedence over translation, rotation and scale; its 16 values are
     * in column-major order.
     */
    private static Matrix4f localMatrixFromNode(JsonObject node) {
        if (node.has("matrix")) {
            JsonArray matrix = node.getAsJsonArray("matrix");
            float[] values = new float[16];
            for (int i = 0; i < 16; i++) {
                values[i] = matrix.get(i).getAsFloat();
            }
            return matrixFromGltfColumnMajor(values, 0);
        }

        Node parsed = parseNode(node);
        // Builds T * R * S from the parsed parts; parseNode defaults missing parts to zero
        // translation, identity rotation and unit scale.
        return new Matrix4f().translationRotateScale(parsed.tx, parsed.ty, parsed.tz, parsed.rx, parsed.ry, parsed.rz,
                parsed.rw, parsed.sx, parsed.sy, parsed.sz);
    }

    /**
     * Returns global matrices for every node, or null when the model has no nodes or clips, the
     * state is null, or the clip index is out of range.
     */
    private Matrix4f[] buildAnimatedNodeMatrices(NodeAnimationState nodeAnimationState) {
        if (nodeHierarchy == null || nodeAnimations == null || nodeAnimationState == null) {
            return null;
        }
        return nodeAnimations.sampleGlobalTransforms(nodeHierarchy, nodeAnimationState);
    }

    /**
     * Rest-pose node table used by node animation and attachment sampling. Names are trimmed and
     * lower-cased and the first node with a name wins; a node listed as a child by several parents
     * keeps the last one.
     */
    private static NodeHierarchy parseNodeHierarchy(JsonArray nodesArray) {
        if (nodesArray == null || nodesArray.size() == 0) {
            return null;
        }

        Node[] nodes = new Node[nodesArray.size()];
        int[] parents = new int[nodesArray.size()];
        Arrays.fill(parents, -1);
        Map<String, Integer> names = new HashMap<>();

        for (int i = 0; i < nodesArray.size(); i++) {
            JsonObject node = nodesArray.get(i).getAsJsonObject();
            nodes[i] = parseNode(node);
            if (node.has("name")) {
                names.putIfAbsent(normalizeNodeName(node.get("name").getAsString()), i);
            }
            if (node.has("children")) {
                JsonArray children = node.getAsJsonArray("children");
                for (int c = 0; c < children.size(); c++) {
                    int childIndex = children.get(c).getAsInt();
                    if (childIndex >= 0 && childIndex < parents.length) {
                        parents[childIndex] = i;
                    }
                }
            }
        }

        return new NodeHierarchy(nodes, parents, names);
    }

    /**
     * Builds one clip per glTF animation that has at least one usable channel. Only translation
     * and rotation targets are kept, and channels are grouped by target node, so a later channel
     * for the same node and path replaces an earlier one.
     */
    private static NodeAnimationLibrary parseNodeAnimations(
            JsonArray animationsArray,
            JsonArray accessors,
            JsonArray bufferViews,
            List<byte[]> buffers,
            NodeHierarchy nodeHierarchy) {
        if (animationsArray == null || animationsArray.size() == 0 || nodeHierarchy == null) {
            return null;
        }

        List<NodeAnimationClip> clips = new ArrayList<>();
        for (int animationIndex = 0; animationIndex < animationsArray.size(); animationIndex++) {
            JsonObject animation = animationsArray.get(animationIndex).getAsJsonObject();
            JsonArray samplers = animation.has("samplers") ? animation.getAsJsonArray("samplers") : null;
            JsonArray channels = animation.has("channels") ? animation.getAsJsonArray("channels") : null;
            if (samplers == null || channels == null || samplers.size() == 0 || channels.size() == 0) {
                continue;
            }

            Map<Integer, MutableNodeChannel> mutableChannels = new HashMap<>();
            float duration = 0.0F;

            for (int channelIndex = 0; channelIndex < channels.size(); channelIndex++) {
                JsonObject channel = channels.get(channelIndex).getAsJsonObject();
                int samplerIndex = getInt(channel, "sampler", -1);
                if (samplerIndex < 0 || samplerIndex >= samplers.size()) {
                    continue;
                }

                JsonObject target = channel.has("target") ? channel.getAsJsonObject("target") : null;
                if (target == null) {
                    continue;
                }
                int nodeIndex = getInt(target, "node", -1);
                // Channels aimed at nodes outside the hierarchy or lacking a path are skipped
                // rather than failing the clip.
                if (nodeIndex < 0 || nodeIndex >= nodeHierarchy.nodes().length || !target.has("path")) {
                    continue;
                }
                String path = target.get("path").getAsString();
                if (!"translation".equals(path) && !"rotation".equals(path)) {
                    continue;
                }

                JsonObject sampler = samplers.get(samplerIndex).getAsJsonObject();
                int inputAccessor = getInt(sampler, "input", -1);
                int outputAccessor = getInt(sampler, "output", -1);
                if (inputAccessor < 0 || outputAccessor < 0) {
                    continue;
                }

                float[] times = readFloatAccessor(accessors, bufferViews, buffers, inputAccessor, 1);
                if (times.length == 0) {
                    continue;
                }
                // The clip duration is the largest final key time over its channels; glTF key
                // times are in seconds.
                duration = Math.max(duration, times[times.length - 1]);

                // Groups the translation and rotation channels of one node into a single entry.
                MutableNodeChannel mutable = mutableChannels.computeIfAbsent(nodeIndex, ignored -> new MutableNodeChannel(nodeIndex));
                boolean cubicSpline = sampler.has("interpolation")
                        && "CUBICSPLINE".equals(sampler.get("interpolation").getAsString());
                if ("translation".equals(path)) {
                    mutable.translationTimes = times;
                    float[] values = readFloatAccessor(accessors, bufferViews, buffers, outputAccessor, 3);
                    // Cubic-spline data keeps only its key values, and sampling blends those like
                    // the values of any other channel.
                    mutable.translationValues = cubicSpline ? cubicSplineKeyValues(values, 3) : values;
                } else {
                    mutable.rotationTimes = times;
                    float[] values = readFloatAccessor(accessors, bufferViews, buffers, outputAccessor, 4);
                    mutable.rotationValues = cubicSpline ? cubicSplineKeyValues(values, 4) : values;
                }
            }

            if (mutableChannels.isEmpty()) {
                continue;
            }

            List<NodeChannel> builtChannels = new ArrayList<>();
            for (MutableNodeChannel mutable : mutableChannels.values()) {
                builtChannels.add(mutable.freeze());
            }

            // Unnamed clips are numbered by how many clips were already accepted, so skipped
            // animations do not use a number: the second accepted unnamed clip becomes "clip_1".
            String clipName = animation.has("name") ? animation.get("name").getAsString() : "clip_" + clips.size();
            clips.add(new NodeAnimationClip(clipName, duration, builtChannels));
        }

        return clips.isEmpty() ? null : new NodeAnimationLibrary(clips);
    }

    /**
     * Keeps only the key values of a cubic-spline output, which stores in-tangent, value and
     * out-tangent per key.
     */
    private static float[] cubicSplineKeyValues(float[] output, int components) {
        // Example: 2 keys of 3 components take 18 floats, and the key values start at offsets 3
        // and 12.
        int keys = output.length / (components * 3);
        float[] values = new float[keys * components];
        for (int k = 0; k < keys; k++) {
            System.arraycopy(output, (k * 3 + 1) * components, values, k * components, components);
        }
        return values;
    }

    /**
     * Builds the skin used by every primitive with joint data, taken only from the skin of the
     * first node that uses mesh 0; null when skinning is off or that node lacks a valid skin,
     * joints or inverse bind matrices.
     */
    private static Skeleton parseSkeleton(JsonArray nodesArray, JsonArray skinsArray, JsonArray accessors,
            JsonArray bufferViews, List<byte[]> buffers, boolean enableSkinning, AnimationProfile profile) {
        if (!enableSkinning || nodesArray == null || skinsArray == null || skinsArray.size() == 0) {
            return null;
        }

        int meshNode = findMeshNode(nodesArray, 0);
        if (meshNode < 0) {
            return null;
        }
        JsonObject meshNodeObj = nodesArray.get(meshNode).getAsJsonObject();
        int skinIndex = getInt(meshNodeObj, "skin", -1);
        if (skinIndex < 0 || skinIndex >= skinsArray.size()) {
            return null;
        }
        JsonObject skinObject = skinsArray.get(skinIndex).getAsJsonObject();
        JsonArray joints = skinObject.getAsJsonArray("joints");
        int inverseAccessor = getInt(skinObject, "inverseBindMatrices", -1);
        if (joints == null || joints.size() == 0 || inverseAccessor < 0) {
            return null;
        }

        // Joint i reads floats i * 16 through i * 16 + 15 of this array.
        float[] inverseRaw = readFloatAccessor(accessors, bufferViews, buffers, inverseAccessor, 16);

        int nodeCount = nodesArray.size();
        Node[] nodes = new Node[nodeCount];
        int[] parents = new int[nodeCount];
        Arrays.fill(parents, -1);
        Map<String, Integer> names = new HashMap<>();
        for (int i = 0; i < nodeCount; i++) {
            JsonObject node = nodesArray.get(i).getAsJsonObject();
            // Unlike parseNodeHierarchy, unnamed nodes are registered as "node_" plus their index,
            // so name lookups in this table also reach them.
            String name = node.has("name") ? node.get("name").getAsString() : ("node_" + i);
            names.putIfAbsent(normalizeNodeName(name), i);
            nodes[i] = parseNode(node);

            if (node.has("children")) {
                JsonArray children = node.getAsJsonArray("children");
                for (int c = 0; c < children.size(); c++) {
                    int child = children.get(c).getAsInt();
                    if (child >= 0 && child < nodeCount) {
                        parents[child] = i;
                    }
                }
            }
        }

        int jointCount = joints.size();
        int[] jointNodes = new int[jointCount];
        Matrix4f[] inverse = new Matrix4f[jointCount];
        for (int i = 0; i < jointCount; i++) {
            jointNodes[i] = joints.get(i).getAsInt();
            inverse[i] = matrixFromGltfColumnMajor(inverseRaw, i * 16);
        }

        // Joint references are resolved only for HUGGY; other profiles get all -1, which addEuler
        // ignores.
        HuggyRefs refs = profile == AnimationProfile.HUGGY ? HuggyRefs.fromNames(names) : HuggyRefs.EMPTY;
        return new Skeleton(nodes, parents, jointNodes, inverse, refs, names);
    }

    private static String normalizeNodeName(String value) {
        // Null becomes the empty string, so callers can always use the result as a map key.
        return value == null ? "" : value.trim().toLowerCase();
    }

    private static Node parseNode(JsonObject node) {
        // A matrix node is split with JOML into translation, unnormalized rotation and scale, so
        // its rest pose can be rebuilt and animated part by part like the other nodes.
        if (node.has("matrix")) {
            Matrix4f m = localMatrixFromNode(node);
            Vector3f mt = m.getTranslation(new Vector3f());
            Quaternionf mr = m.getUnnormalizedRotation(new Quaternionf());
            Vector3f ms = m.getScale(new Vector3f());
            return new Node(mt.x, mt.y, mt.z, mr.x, mr.y, mr.z, mr.w, ms.x, ms.y, ms.z);
        }
        float tx = 0.0F, ty = 0.0F, tz = 0.0F;
        if (node.has("translation")) {
            JsonArray t = node.getAsJsonArray("translation");
            tx = t.get(0).getAsFloat();
            ty = t.get(1).getAsFloat();
            tz = t.get(2).getAsFloat();
        }

        float rx = 0.0F, ry = 0.0F, rz = 0.0F, rw = 1.0F;
        if (node.has("rotation")) {
            JsonArray r = node.getAsJsonArray("rotation");
            rx = r.get(0).getAsFloat();
            ry = r.get(1).getAsFloat();
            rz = r.get(2).getAsFloat();
            rw = r.get(3).getAsFloat();
        }

        float sx = 1.0F, sy = 1.0F, sz = 1.0F;
        if (node.has("scale")) {
            JsonArray s = node.getAsJsonArray("scale");
            sx = s.get(0).getAsFloat();
            sy = s.get(1).getAsFloat();
            sz = s.get(2).getAsFloat();
        }
        return new Node(tx, ty, tz, rx, ry, rz, rw, sx, sy, sz);
    }

    /**
     * Returns the first node in array order that uses the mesh, or -1.
     */
    private static int findMeshNode(JsonArray nodes, int meshIndex) {
        for (int i = 0; i < nodes.size(); i++) {
            JsonObject node = nodes.get(i).getAsJsonObject();
            if (getInt(node, "mesh", -1) == meshIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Cross product of (b - a) and (c - a), so the normal follows counter-clockwise winding: a (0,
     * 0, 0), b (1, 0, 0), c (0, 1, 0) gives (0, 0, 1). Non-finite input or a length below 0.0001
     * gives (0, 1, 0).
     */
    private static float[] computeFaceNormal(float[] positions, int v0, int v1, int v2) {
        int p0 = v0 * 3;
        int p1 = v1 * 3;
        int p2 = v2 * 3;
        float ax = positions[p0];
        float ay = positions[p0 + 1];
        float az = positions[p0 + 2];

        float bx = positions[p1];
        float by = positions[p1 + 1];
        float bz = positions[p1 + 2];

        float cx = positions[p2];
        float cy = positions[p2 + 1];
        float cz = positions[p2 + 2];
        if (!isFiniteValue(ax) || !isFiniteValue(ay) || !isFiniteValue(az)
                || !isFiniteValue(bx) || !isFiniteValue(by) || !isFiniteValue(bz)
                || !isFiniteValue(cx) || !isFiniteValue(cy) || !isFiniteValue(cz)) {
            return new float[]{0.0F, 1.0F, 0.0F};
        }

        float ux = bx - ax;
        float uy = by - ay;
        float uz = bz - az;
        float vx = cx - ax;
        float vy = cy - ay;
        float vz = cz - az;

        float nx = uy * vz - uz * vy;
        float ny = uz * vx - ux * vz;
        float nz = ux * vy - uy * vx;
        float len = Mth.m_14116_(nx * nx + ny * ny + nz * nz);
        if (len < 0.0001F) {
            return new float[]{0.0F, 1.0F, 0.0F};
        }
        return new float[]{nx / len, ny / len, nz / len};
    }

    /**
     * Range check for a 3-float record: in a 9-float array vertex 2 is valid (floats 6 to 8) and
     * vertex 3 is not; negative indices fail too.
     */
    private static boolean isValidVertex(float[] array, int vertex) {
        int p = vertex * 3;
        return p >= 0 && p + 2 < array.length;
    }

    /**
     * Finite coordinates are checked before area; isFiniteVertex reads the array directly with no
     * range check.
     */
    private static boolean isFiniteTriangle(float[] positions, int v0, int v1, int v2) {
        return isFiniteVertex(positions, v0)
                && isFiniteVertex(positions, v1)
                && isFiniteVertex(positions, v2)
                && hasTriangleArea(positions, v0, v1, v2);
    }

    private static boolean isFiniteVertex(float[] positions, int vertex) {
        int p = vertex * 3;
        return isFiniteValue(positions[p])
                && isFiniteValue(positions[p + 1])
                && isFiniteValue(positions[p + 2]);
    }

    private static boolean isFiniteValue(float value) {
        return Float.isFinite(value);
    }

    /**
     * The squared cross-product length is four times the squared area, so the 1.0e-8 threshold
     * requires a cross length above 0.0001; a right triangle with unit legs gives 1.
     */
    private static boolean hasTriangleArea(float[] positions, int v0, int v1, int v2) {
        float areaSquared = triangleAreaSquared(positions, v0, v1, v2);
        return Float.isFinite(areaSquared) && areaSquared > 1.0e-8F;
    }

    /**
     * Returns the input array when nothing was removed; a trailing partial triple always makes the
     * count differ, so it is dropped in the copy.
     */
    private static int[] filterProblemTriangles(int[] indices, float[] positions, boolean aggressive) {
        if (indices.length < 3) {
            return indices;
        }
        int[] filtered = new int[indices.length];
        int out = 0;
        for (int i = 0; i + 2 < indices.length; i += 3) {
            int v0 = indices[i];
            int v1 = indices[i + 1];
            int v2 = indices[i + 2];
            if (!isFiniteTriangle(positions, v0, v1, v2)) {
                continue;
            }
            if (aggressive && isExtremeSliverTriangle(positions, v0, v1, v2)) {
                continue;
            }
            filtered[out++] = v0;
            filtered[out++] = v1;
            filtered[out++] = v2;
        }
        if (out == indices.length) {
            return indices;
        }
        return Arrays.copyOf(filtered, out);
    }

    /**
     * Counts as a sliver: an edge too short, an area near zero, or a longest-to-shortest squared
     * edge ratio above 120 (about 11 to 1 in length) together with a tiny area relative to the
     * longest edge. Only consulted when the aggressive flag is set.
     */
    private static boolean isExtremeSliverTriangle(float[] positions, int v0, int v1, int v2) {
        int p0 = v0 * 3;
        int p1 = v1 * 3;
        int p2 = v2 * 3;

        float ax = positions[p1] - positions[p0];
        float ay = positions[p1 + 1] - positions[p0 + 1];
        float az = positions[p1 + 2] - positions[p0 + 2];

        float bx = positions[p2] - positions[p0];
        float by = positions[p2 + 1] - positions[p0 + 1];
        float bz = positions[p2 + 2] - positions[p0 + 2];

        float bcX = positions[p2] - positions[p1];
        float bcY = positions[p2 + 1] - positions[p1 + 1];
        float bcZ = positions[p2 + 2] - positions[p1 + 2];

        float abSq = ax * ax + ay * ay + az * az;
        float acSq = bx * bx + by * by + bz * bz;
        float bcSq = bcX * bcX + bcY * bcY + bcZ * bcZ;
        float longestSq = Math.max(abSq, Math.max(acSq, bcSq));
        float shortestSq = Math.min(abSq, Math.min(acSq, bcSq));
        if (!Float.isFinite(longestSq) || !Float.isFinite(shortestSq) || longestSq <= 1.0e-7F || shortestSq <= 1.0e-10F) {
            return true;
        }

        float areaSquared = triangleAreaSquared(positions, v0, v1, v2);
        if (!Float.isFinite(areaSquared) || areaSquared <= 1.0e-8F) {
            return true;
        }

        float aspectRatio = longestSq / shortestSq;
        // Dividing by the squared longest edge squared makes the measure independent of size:
        // scaling the triangle by k multiplies both terms by k to the fourth power.
        float normalizedArea = areaSquared / (longestSq * longestSq);
        return aspectRatio > 120.0F && normalizedArea < 1.2e-5F;
    }

    /**
     * Returns the squared length of (b - a) x (c - a), without halving.
     */
    private static float triangleAreaSquared(float[] positions, int v0, int v1, int v2) {
        int p0 = v0 * 3;
        int p1 = v1 * 3;
        int p2 = v2 * 3;

        float ax = positions[p1] - positions[p0];
        float ay = positions[p1 + 1] - positions[p0 + 1];
        float az = positions[p1 + 2] - positions[p0 + 2];
        float bx = positions[p2] - positions[p0];
        float by = positions[p2 + 1] - positions[p0 + 1];
        float bz = positions[p2 + 2] - positions[p0 + 2];

        float cx = ay * bz - az * by;
        float cy = az * bx - ax * bz;
        float cz = ax * by - ay * bx;
        return cx * cx + cy * cy + cz * cz;
    }

    /**
     * Buffers keep their file order, so bufferView "buffer" indices line up with the list. Data
     * URIs are decoded in place; other URIs are looked up next to the .gltf file and then from the
     * namespace root: models/x/a.gltf with uri a.bin tries models/x/a.bin, then a.bin.
     */
    private static List<byte[]> readBuffers(ResourceManager resourceManager, ResourceLocation gltfLocation,
            JsonArray buffersArray) throws IOException {
        List<byte[]> buffers = new ArrayList<>(buffersArray.size());
        for (int i = 0; i < buffersArray.size(); i++) {
            JsonObject bufferObject = buffersArray.get(i).getAsJsonObject();
            String uri = bufferObject.has("uri") ? bufferObject.get("uri").getAsString().trim() : "";
            if (uri.isEmpty()) {
                throw new IOException("Missing uri in glTF buffer for " + gltfLocation);
            }
            if (uri.startsWith("data:")) {
                buffers.add(decodeDataUri(uri));
                continue;
            }

            ResourceLocation location = resolveRelative(gltfLocation, uri);
            Optional<Resource> resource = resourceManager.m_213713_(location);
            if (resource.isEmpty()) {
                location = ResourceLocation.fromNamespaceAndPath(gltfLocation.m_135827_(), uri);
                resource = resourceManager.m_213713_(location);
            }
            if (resource.isEmpty()) {
                throw new IOException("Missing GLTF buffer: " + uri + " for " + gltfLocation);
            }

            buffers.add(readResourceBytes(resource.get()));
        }
        return buffers;
    }

    /**
     * Only payloads marked ";base64" are decoded; any other data URI payload is taken as its UTF-8
     * bytes exactly as written, without percent-decoding.
     */
    private static byte[] decodeDataUri(String uri) throws IOException {
        int comma = uri.indexOf(',');
        if (comma < 0) {
            throw new IOException("Malformed data URI in glTF buffer");
        }
        String metadata = uri.substring(0, comma);
        String payload = uri.substring(comma + 1);
        if (metadata.contains(";base64")) {
            return Base64.getDecoder().decode(payload);
        }
        return payload.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A missing resource throws IOException; the stream and reader are closed by
     * try-with-resources.
     */
    private static JsonObject readJson(ResourceManager resourceManager, ResourceLocation location) throws IOException {
        Optional<Resource> resource = resourceManager.m_213713_(location);
        if (resource.isEmpty()) {
            throw new IOException("Missing resource: " + location);
        }
        try (InputStream stream = resource.get().m_215507_(); Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static byte[] readResourceBytes(Resource resource) throws IOException {
        try (InputStream stream = resource.m_215507_()) {
            return stream.readAllBytes();
        }
    }

    /**
     * Keeps the base path up to and including its last slash; a base path with no slash resolves
     * against the namespace root.
     */
    private static ResourceLocation resolveRelative(ResourceLocation base, String relativePath) {
        String basePath = base.m_135815_();
        int slash = basePath.lastIndexOf('/');
        String directory = slash >= 0 ? basePath.substring(0, slash + 1) : "";
        return ResourceLocation.fromNamespaceAndPath(base.m_135827_(), directory + relativePath);
    }

    /**
     * Returns count * requestedComponents floats, element by element. Components the accessor
     * lacks and bytes outside the buffer read as 0, so a VEC2 read with 3 components gets z = 0;
     * an unresolvable accessor gives an empty array.
     */
    private static float[] readFloatAccessor(JsonArray accessors, JsonArray bufferViews, List<byte[]> buffers,
            int accessorIndex, int requestedComponents) {
        AccessorView accessor = resolveAccessor(accessors, bufferViews, buffers, accessorIndex);
        float[] out = new float[accessor.count * requestedComponents];
        int componentSize = componentSize(accessor.componentType);

        for (int i = 0; i < accessor.count; i++) {
            int vertexOffset = accessor.offset + i * accessor.stride;
            for (int c = 0; c < requestedComponents; c++) {
                float value = 0.0F;
                if (c < accessor.componentCount) {
                    int componentOffset = vertexOffset + c * componentSize;
                    if (hasReadableRange(accessor.buffer, componentOffset, componentSize)) {
                        value = readComponentAsFloat(accessor.buffer, accessor.componentType, componentOffset, accessor.normalized);
                    }
                }
                out[i * requestedComponents + c] = value;
            }
        }
        return out;
    }

    /**
     * Always four floats per element: missing green, blue or alpha default to 1, so an RGB
     * accessor gets alpha 1, and every channel then goes through Mth.m_14036_ with bounds 0 and 1.
     */
    private static float[] readColorAccessor(JsonArray accessors, JsonArray bufferViews, List<byte[]> buffers,
            int accessorIndex) {
        AccessorView accessor = resolveAccessor(accessors, bufferViews, buffers, accessorIndex);
        float[] out = new float[accessor.count * 4];
        int componentSize = componentSize(accessor.componentType);

        for (int i = 0; i < accessor.count; i++) {
            int vertexOffset = accessor.offset + i * accessor.stride;
            float red = 1.0F;
            float green = 1.0F;
            float blue = 1.0F;
            float alpha = 1.0F;

            if (accessor.componentCount > 0 && hasReadableRange(accessor.buffer, vertexOffset, componentSize)) {
                red = readComponentAsFloat(accessor.buffer, accessor.componentType, vertexOffset, accessor.normalized);
            }
            if (accessor.componentCount > 1) {
                int o = vertexOffset + componentSize;
                if (hasReadableRange(accessor.buffer, o, componentSize)) {
                    green = readComponentAsFloat(accessor.buffer, accessor.componentType, o, accessor.normalized);
                }
            }
            if (accessor.componentCount > 2) {
                int o = vertexOffset + componentSize * 2;
                if (hasReadableRange(accessor.buffer, o, componentSize)) {
                    blue = readComponentAsFloat(accessor.buffer, accessor.componentType, o, accessor.normalized);
                }
            }
            if (accessor.componentCount > 3) {
                int o = vertexOffset + componentSize * 3;
                if (hasReadableRange(accessor.buffer, o, componentSize)) {
                    alpha = readComponentAsFloat(accessor.buffer, accessor.componentType, o, accessor.normalized);
                }
            }

            int base = i * 4;
            out[base] = Mth.m_14036_(red, 0.0F, 1.0F);
            out[base + 1] = Mth.m_14036_(green, 0.0F, 1.0F);
            out[base + 2] = Mth.m_14036_(blue, 0.0F, 1.0F);
            out[base + 3] = Mth.m_14036_(alpha, 0.0F, 1.0F);
        }
        return out;
    }

    /**
     * Returns true at the first element whose running RGB maximum exceeds 0.05; alpha is ignored,
     * and an empty array counts as not meaningful.
     */
    private static boolean hasMeaningfulVertexColor(float[] colors) {
        float max = 0.0F;
        for (int i = 0; i + 3 < colors.length; i += 4) {
            max = Math.max(max, colors[i]);
            max = Math.max(max, colors[i + 1]);
            max = Math.max(max, colors[i + 2]);
            if (max > 0.05F) {
                return true;
            }
        }
        return false;
    }

    /**
     * Integer counterpart of readFloatAccessor, used for JOINTS_0; missing components become joint
     * 0, and skin only counts them when their weight exceeds 0.0001.
     */
    private static int[] readIntAccessor(JsonArray accessors, JsonArray bufferViews, List<byte[]> buffers,
            int accessorIndex, int requestedComponents) {
        AccessorView accessor = resolveAccessor(accessors, bufferViews, buffers, accessorIndex);
        int[] out = new int[accessor.count * requestedComponents];
        int componentSize = componentSize(accessor.componentType);
        for (int i = 0; i < accessor.count; i++) {
            int vertexOffset = accessor.offset + i * accessor.stride;
            for (int c = 0; c < requestedComponents; c++) {
                int value = 0;
                if (c < accessor.componentCount) {
                    int componentOffset = vertexOffset + c * componentSize;
                    if (hasReadableRange(accessor.buffer, componentOffset, componentSize)) {
                        value = readComponentAsInt(accessor.buffer, accessor.componentType, componentOffset);
                    }
                }
                out[i * requestedComponents + c] = value;
            }
        }
        return out;
    }

    /**
     * One index per element; elements whose bytes fall outside the buffer stay 0.
     */
    private static int[] readIndexAccessor(JsonArray accessors, JsonArray bufferViews, List<byte[]> buffers, int accessorIndex) {
        AccessorView accessor = resolveAccessor(accessors, bufferViews, buffers, accessorIndex);
        int[] out = new int[accessor.count];
        for (int i = 0; i < accessor.count; i++) {
            int offset = accessor.offset + i * accessor.stride;
            if (hasReadableRange(accessor.buffer, offset, componentSize(accessor.componentType))) {
                out[i] = readComponentAsInt(accessor.buffer, accessor.componentType, offset);
            }
        }
        return out;
    }

    /**
     * Follows accessor to bufferView to buffer. Any missing link, an accessor without a
     * bufferView, or an unknown type or component type gives an empty view, so the readers return
     * empty arrays instead of throwing.
     */
    private static AccessorView resolveAccessor(JsonArray accessors, JsonArray bufferViews, List<byte[]> buffers,
            int accessorIndex) {
        if (accessors == null || accessorIndex < 0 || accessorIndex >= accessors.size()) {
            return emptyAccessorView();
        }
        JsonObject accessorObject = accessors.get(accessorIndex).getAsJsonObject();
        int bufferViewIndex = getInt(accessorObject, "bufferView", -1);
        if (bufferViewIndex < 0 || bufferViews == null || bufferViewIndex >= bufferViews.size()) {
            return emptyAccessorView();
        }

        JsonObject viewObject = bufferViews.get(bufferViewIndex).getAsJsonObject();
        int bufferIndex = getInt(viewObject, "buffer", -1);
        if (bufferIndex < 0 || bufferIndex >= buffers.size()) {
            return emptyAccessorView();
        }

        ByteBuffer data = ByteBuffer.wrap(buffers.get(bufferIndex)).order(ByteOrder.LITTLE_ENDIAN);
        int componentType = getInt(accessorObject, "componentType", 5126);
        int componentCount;
        try {
            componentCount = componentCount(accessorObject.get("type").getAsString());
        } catch (Exception ignored) {
            return emptyAccessorView();
        }
        int componentSize;
        try {
            componentSize = componentSize(componentType);
        } catch (Exception ignored) {
            return emptyAccessorView();
        }
        int count = Math.max(0, getInt(accessorObject, "count", 0));
        int accessorOffset = Math.max(0, getInt(accessorObject, "byteOffset", 0));
        int viewOffset = Math.max(0, getInt(viewObject, "byteOffset", 0));
        int elementSize = componentCount * componentSize;
        // A byteStride smaller than one element is raised to the element size, so elements never
        // overlap.
        int stride = Math.max(getInt(viewObject, "byteStride", elementSize), elementSize);
        boolean normalized = getBoolean(accessorObject, "normalized", false);
        int startOffset = Math.max(0, viewOffset + accessorOffset);
        int availableBytes = Math.max(0, data.capacity() - startOffset);
        int safeCount;
        if (availableBytes < elementSize) {
            safeCount = 0;
        } else {
            // Clamps count to the elements that fit: a 100-byte buffer starting at 10 with 12-byte
            // elements and stride 16 holds 1 + (90 - 12) / 16 = 5, the last ending at byte 86.
            safeCount = Math.min(count, 1 + (availableBytes - elementSize) / stride);
        }
        return new AccessorView(data, componentType, componentCount, safeCount, stride, startOffset, normalized);
    }

    private static AccessorView emptyAccessorView() {
        return new AccessorView(ByteBuffer.allocate(0).order(ByteOrder.LITTLE_ENDIAN), 5126, 1, 0, 4, 0, false);
    }

    private static boolean hasReadableRange(ByteBuffer buffer, int offset, int size) {
        return offset >= 0 && size >= 0 && offset <= buffer.capacity() - size;
    }

    /**
     * Normalized signed values are divided by their positive maximum and floored at -1, so byte
     * -128 gives -1 and 127 gives 1; normalized unsigned values divide by their maximum; all reads
     * are little-endian.
     */
    private static float readComponentAsFloat(ByteBuffer buffer, int componentType, int offset, boolean normalized) {
        return switch (componentType) {
            case 5120 -> {
                byte value = buffer.get(offset);
                yield normalized ? Math.max(-1.0F, value / 127.0F) : value;
            }
            case 5121 -> {
                int value = Byte.toUnsignedInt(buffer.get(offset));
                yield normalized ? value / 255.0F : value;
            }
            case 5122 -> {
                short value = buffer.getShort(offset);
                yield normalized ? Math.max(-1.0F, value / 32767.0F) : value;
            }
            case 5123 -> {
                int value = Short.toUnsignedInt(buffer.getShort(offset));
                yield normalized ? value / 65535.0F : value;
            }
            case 5125 -> {
                long value = Integer.toUnsignedLong(buffer.getInt(offset));
                yield normalized ? value / 4294967295.0F : value;
            }
            case 5126 -> buffer.getFloat(offset);
            default -> throw new IllegalArgumentException("Unsupported GLTF component type: " + componentType);
        };
    }

    /**
     * Types 5120 and 5122 are read as unsigned here, the same as 5121 and 5123, so byte 0xFF gives
     * 255; type 5125 returns the raw int.
     */
    private static int readComponentAsInt(ByteBuffer buffer, int componentType, int offset) {
        return switch (componentType) {
            case 5120 -> Byte.toUnsignedInt(buffer.get(offset));
            case 5121 -> Byte.toUnsignedInt(buffer.get(offset));
            case 5122 -> Short.toUnsignedInt(buffer.getShort(offset));
            case 5123 -> Short.toUnsignedInt(buffer.getShort(offset));
            case 5125 -> buffer.getInt(offset);
            default -> throw new IllegalArgumentException("Unsupported index component type: " + componentType);
        };
    }

    /**
     * Byte size per component; an unknown type throws, which resolveAccessor catches and turns
     * into an empty view.
     */
    private static int componentSize(int componentType) {
        return switch (componentType) {
            case 5120, 5121 -> 1;
            case 5122, 5123 -> 2;
            case 5125, 5126 -> 4;
            default -> throw new IllegalArgumentException("Unsupported GLTF component type: " + componentType);
        };
    }

    /**
     * Matrix types count all their cells, so MAT4 yields 16 components per element.
     */
    private static int componentCount(String type) {
        return switch (type) {
            case "SCALAR" -> 1;
            case "VEC2" -> 2;
            case "VEC3" -> 3;
            case "VEC4" -> 4;
            case "MAT2" -> 4;
            case "MAT3" -> 9;
            case "MAT4" -> 16;
            default -> throw new IllegalArgumentException("Unsupported GLTF accessor type: " + type);
        };
    }

    /**
     * Returns a new array on every call. A lower-cased material name containing one of the listed
     * substrings gives white whatever its baseColorFactor; otherwise up to four factor values
     * replace the default white, each through Mth.m_14036_ with bounds 0 and 1.
     */
    private static float[] readMaterialColor(JsonArray materials, int materialIndex) {
        float[] color = DEFAULT_COLOR.clone();
        if (materials == null || materialIndex < 0 || materialIndex >= materials.size()) {
            return color;
        }
        JsonObject material = materials.get(materialIndex).getAsJsonObject();
        if (material.has("name")) {
            String materialName = material.get("name").getAsString().toLowerCase();
            if (materialName.contains("huggyhair")) {
                return new float[]{1.0F, 1.0F, 1.0F, 1.0F};
            }
            if (materialName.contains("huggy")) {
                return new float[]{1.0F, 1.0F, 1.0F, 1.0F};
            }
            if (materialName.contains("hand_launcher") || materialName.contains("glass_dirty") || materialName.contains("wire")) {
                return new float[]{1.0F, 1.0F, 1.0F, 1.0F};
            }
        }
        if (!material.has("pbrMetallicRoughness")) {
            return color;
        }
        JsonObject pbr = material.getAsJsonObject("pbrMetallicRoughness");
        if (!pbr.has("baseColorFactor")) {
            return color;
        }
        JsonArray factor = pbr.getAsJsonArray("baseColorFactor");
        for (int i = 0; i < Math.min(4, factor.size()); i++) {
            color[i] = Mth.m_14036_(factor.get(i).getAsFloat(), 0.0F, 1.0F);
        }
        return color;
    }

    /**
     * Substring test on the lower-cased material name; unnamed or out-of-range materials keep
     * their vertex colors.
     */
    private static boolean shouldIgnoreVertexColors(JsonArray materials, int materialIndex) {
        if (materials == null || materialIndex < 0 || materialIndex >= materials.size()) {
            return false;
        }
        JsonObject material = materials.get(materialIndex).getAsJsonObject();
        if (!material.has("name")) {
            return false;
        }

        String materialName = material.get("name").getAsString().toLowerCase();
        return materialName.contains("hand_launcher")
                || materialName.contains("wire")
                || materialName.contains("huggy");
    }

    /**
     * Reads the material's doubleSided flag, false when absent or when the material index is out
     * of range.
     */
    private static boolean isMaterialDoubleSided(JsonArray materials, int materialIndex) {
        if (materials == null || materialIndex < 0 || materialIndex >= materials.size()) {
            return false;
        }
        JsonObject material = materials.get(materialIndex).getAsJsonObject();
        return getBoolean(material, "doubleSided", false);
    }

    private static int getInt(JsonObject object, String key, int fallback) {
        // The fallback applies only when the key is absent; a present value is converted by Gson's
        // getAsInt.
        return object.has(key) ? object.get(key).getAsInt() : fallback;
    }

    private static boolean getBoolean(JsonObject object, String key, boolean fallback) {
        return object.has(key) ? object.get(key).getAsBoolean() : fallback;
    }

    /**
     * JOML's 16-float constructor takes the matrix column by column, matching glTF's column-major
     * layout, so values pass straight through; offset lets one array hold many matrices.
     */
    private static Matrix4f matrixFromGltfColumnMajor(float[] m, int offset) {
        return new Matrix4f(
                m[offset], m[offset + 1], m[offset + 2], m[offset + 3],
                m[offset + 4], m[offset + 5], m[offset + 6], m[offset + 7],
                m[offset + 8], m[offset + 9], m[offset + 10], m[offset + 11],
                m[offset + 12], m[offset + 13], m[offset + 14], m[offset + 15]);
    }

    /**
     * Holds the rest pose and skin binding of one glTF skin and turns a profile and input into one
     * matrix per joint; its node table is built separately from NodeHierarchy.
     */
    private static final class Skeleton {
        private final Node[] nodes;
        private final int[] parents;
        private final int[] jointNodes;
        private final Matrix4f[] inverseBind;
        private final HuggyRefs huggyRefs;
        private final Map<String, Integer> nameLookup;

        private Skeleton(Node[] nodes, int[] parents, int[] jointNodes, Matrix4f[] inverseBind,
                HuggyRefs refs, Map<String, Integer> nameLookup) {
            this.nodes = nodes;
            this.parents = parents;
            this.jointNodes = jointNodes;
            this.inverseBind = inverseBind;
            this.huggyRefs = refs;
            this.nameLookup = nameLookup;
        }

        /**
         * Each result is global(joint) * inverseBind(joint), the matrix skin applies to bind-pose
         * vertices.
         */
        private Matrix4f[] buildJointMatrices(AnimationProfile profile, AnimationInput input) {
            // extras holds rotations multiplied onto each node's rotation; the override arrays
            // replace translation and rotation outright. Scale always comes from the rest pose.
            Quaternionf[] extras = new Quaternionf[nodes.length];
            Vector3f[] translationOverrides = null;
            Quaternionf[] rotationOverrides = null;
            if (profile == AnimationProfile.HUGGY) {
                applyHuggyAnimation(extras, input);
            } else if (profile == AnimationProfile.CATNAP) {
                translationOverrides = new Vector3f[nodes.length];
                rotationOverrides = new Quaternionf[nodes.length];
                applyCatNapAnimation(translationOverrides, rotationOverrides, input);
            }

            Matrix4f[] local = new Matrix4f[nodes.length];
            for (int i = 0; i < nodes.length; i++) {
                Node n = nodes[i];
                Vector3f translation = translationOverrides != null && translationOverrides[i] != null
                        ? translationOverrides[i]
                        : new Vector3f(n.tx, n.ty, n.tz);
                Quaternionf rot = rotationOverrides != null && rotationOverrides[i] != null
                        ? new Quaternionf(rotationOverrides[i])
                        : new Quaternionf(n.rx, n.ry, n.rz, n.rw);
                if (extras[i] != null) {
                    // rot * extra applies the extra rotation in the node's own frame, before its
                    // rest rotation.
                    rot.mul(extras[i]);
                }
                local[i] = new Matrix4f().translationRotateScale(translation.x, translation.y, translation.z,
                        rot.x, rot.y, rot.z, rot.w, n.sx, n.sy, n.sz);
            }

            Matrix4f[] global = new Matrix4f[nodes.length];
            boolean[] done = new boolean[nodes.length];
            Matrix4f[] out = new Matrix4f[jointNodes.length];
            for (int j = 0; j < jointNodes.length; j++) {
                int node = jointNodes[j];
                // Only joints and their ancestors are evaluated; done memoizes nodes so shared
                // ancestors are multiplied once per call.
                computeGlobal(node, local, global, done);
                out[j] = new Matrix4f(global[node]).mul(inverseBind[j]);
            }
            return out;
        }

        /**
         * Parent-first recursion: global(node) = global(parent) * local(node), and a root uses its
         * local matrix.
         */
        private void computeGlobal(int node, Matrix4f[] local, Matrix4f[] global, boolean[] done) {
            if (done[node]) {
                return;
            }
            int parent = parents[node];
            if (parent >= 0) {
                computeGlobal(parent, local, global, done);
                global[node] = new Matrix4f(global[parent]).mul(local[node]);
            } else {
                global[node] = new Matrix4f(local[node]);
            }
            done[node] = true;
        }

        private void applyHuggyAnimation(Quaternionf[] extras, AnimationInput input) {
            // A null input poses with every input at zero. The look angles are limited to ±45 and
            // ±35 degrees and multiplied by 0.017453292 (π / 180) to get radians.
            float age = input != null ? input.ageInTicks : 0.0F;
            float walk = input != null ? Mth.m_14036_(input.walkAmount, 0.0F, 1.0F) : 0.0F;
            float lookYaw = input != null ? Mth.m_14036_(input.lookYawDeg, -45.0F, 45.0F) * 0.017453292F : 0.0F;
            float lookPitch = input != null ? Mth.m_14036_(input.lookPitchDeg, -35.0F, 35.0F) * 0.017453292F : 0.0F;
            float attack = input != null ? Mth.m_14036_(input.attackAmount, 0.0F, 1.0F) : 0.0F;

            // Walking raises both the rate of cycle and the swing amplitudes: the arm factor runs
            // from 0.28 at rest to 1.0 at full walk, the leg factor from 0.18 to 0.70.
            float cycle = age * (0.82F + walk * 1.10F);
            float armSwing = Mth.m_14031_(cycle) * (0.28F + walk * 0.72F);
            // The legs use the arm cycle with π added to its argument.
            float legSwing = Mth.m_14031_(cycle + (float) Math.PI) * (0.18F + walk * 0.52F);
            float bodyLean = 0.11F + 0.05F * walk + Mth.m_14031_(age * 0.16F) * 0.02F;
            // punch enters both clavicles below with opposite signs, scaled by 0.35.
            float punch = Mth.m_14031_(attack * (float) Math.PI) * 0.55F;

            addEuler(extras, huggyRefs.cog, bodyLean, 0.0F, 0.0F);
            // The head receives 0.55 of the pitch and 0.70 of the yaw.
            addEuler(extras, huggyRefs.head, lookPitch * 0.55F, lookYaw * 0.70F, 0.0F);

            addEuler(extras, huggyRefs.leftClavicle, 0.02F, 0.0F, -0.85F + armSwing - punch * 0.35F);
            addEuler(extras, huggyRefs.rightClavicle, 0.02F, 0.0F, 0.85F - armSwing + punch * 0.35F);

            addEuler(extras, huggyRefs.leftUpperArm, 0.0F, 0.0F, -0.15F + armSwing * 0.45F);
            addEuler(extras, huggyRefs.rightUpperArm, 0.0F, 0.0F, 0.15F - armSwing * 0.45F);

            addEuler(extras, huggyRefs.leftThigh, legSwing, 0.0F, 0.0F);
            addEuler(extras, huggyRefs.rightThigh, -legSwing, 0.0F, 0.0F);

            // Each knee takes only the part of legSwing with its own sign: legSwing 0.5 at walk 1
            // gives left 0.08 and right 0.48.
            float leftKnee = Math.max(0.0F, -legSwing) * 0.80F + walk * 0.08F;
            float rightKnee = Math.max(0.0F, legSwing) * 0.80F + walk * 0.08F;
            addEuler(extras, huggyRefs.leftKnee, leftKnee, 0.0F, 0.0F);
            addEuler(extras, huggyRefs.rightKnee, rightKnee, 0.0F, 0.0F);
        }

        /**
         * A node of -1, meaning an unresolved joint name, is ignored; repeated calls on one node
         * compose by multiplication in call order.
         */
        private static void addEuler(Quaternionf[] extras, int node, float x, float y, float z) {
            if (node < 0 || node >= extras.length) {
                return;
            }
            // rotationXYZ builds the quaternion from x, y and z Euler angles in radians.
            Quaternionf q = new Quaternionf().rotationXYZ(x, y, z);
            if (extras[node] == null) {
                extras[node] = q;
            } else {
                extras[node].mul(q);
            }
        }

        /**
         * Does nothing unless a pose sample is present and active; names missing from the lookup
         * are skipped, and the shortest of the three arrays sets how many entries count.
         */
        private void applyCatNapAnimation(Vector3f[] translationOverrides, Quaternionf[] rotationOverrides, AnimationInput input) {
            if (input == null || input.catNapPose() == null || !input.catNapPose().active()) {
                return;
            }
            Chapter3CatNapAnimations.PoseSample pose = input.catNapPose();
            String[] nodeNames = pose.nodeNames();
            Vector3f[] translations = pose.translations();
            Quaternionf[] rotations = pose.rotations();
            int count = Math.min(nodeNames.length, Math.min(translations.length, rotations.length));
            for (int i = 0; i < count; i++) {
                Integer nodeIndex = nameLookup.get(normalizeNodeName(nodeNames[i]));
                if (nodeIndex == null || nodeIndex < 0 || nodeIndex >= nodes.length) {
                    continue;
                }
                // Copies the sample's vectors so the matrices built in buildJointMatrices do not
                // depend on the sample's own objects.
                translationOverrides[nodeIndex] = new Vector3f(translations[i]);
                rotationOverrides[nodeIndex] = new Quaternionf(rotations[i]);
            }
        }
    }

    /**
     * Rest-pose local transform: translation, rotation quaternion in x, y, z, w order, and scale.
     */
    private record Node(float tx, float ty, float tz, float rx, float ry, float rz, float rw,
            float sx, float sy, float sz) {
    }

    /**
     * nodeIndex is -1 for a mesh that no node reaches.
     */
    private record NodeTransformRef(int nodeIndex, Matrix4f transform) {
    }

    /**
     * parents[i] is -1 for roots; nameLookup keys are trimmed and lower-cased.
     */
    private record NodeHierarchy(Node[] nodes, int[] parents, Map<String, Integer> nameLookup) {
    }

    /**
     * Positions in this list are the clip indices that NodeAnimationState uses.
     */
    private static final class NodeAnimationLibrary {
        private final List<NodeAnimationClip> clips;

        private NodeAnimationLibrary(List<NodeAnimationClip> clips) {
            this.clips = clips;
        }

        private int findClipIndex(String clipName) {
            for (int i = 0; i < clips.size(); i++) {
                NodeAnimationClip clip = clips.get(i);
                if (clip.name != null && clip.name.equalsIgnoreCase(clipName)) {
                    return i;
                }
            }
            return -1;
        }

        private float getClipDuration(int clipIndex) {
            if (clipIndex < 0 || clipIndex >= clips.size()) {
                return 0.0F;
            }
            return clips.get(clipIndex).duration;
        }

        /**
         * Returns one global matrix per node for the clip at the given phase. Nodes without a
         * sampled channel keep their rest translation or rotation, and scale always comes from the
         * rest pose.
         */
        private Matrix4f[] sampleGlobalTransforms(NodeHierarchy hierarchy, NodeAnimationState state) {
            if (state.clipIndex < 0 || state.clipIndex >= clips.size()) {
                return null;
            }
            NodeAnimationClip clip = clips.get(state.clipIndex);
            float duration = Math.max(clip.duration, 0.0001F);
            float phase = Mth.m_14036_(state.phase, 0.0F, 1.0F);
            // With loop the end wraps to the start: duration 2 and phase 1 sample time 0, and
            // without loop time 2. The 0.0001 floor keeps the remainder defined for a zero-length
            // clip.
            float time = state.loop ? (phase * duration) % duration : phase * duration;

            Vector3f[] t = new Vector3f[hierarchy.nodes.length];
            Quaternionf[] r = new Quaternionf[hierarchy.nodes.length];
            // An excluded name that is not in the lookup gives null, so no node is excluded.
            Integer excludedNodeIndex = state.excludedNodeName == null ? null : hierarchy.nameLookup.get(normalizeNodeName(state.excludedNodeName));

            for (NodeChannel channel : clip.channels) {
                // Skipping the channel leaves that node's local transform at rest, while it still
                // moves with its animated ancestors.
                if (excludedNodeIndex != null && channel.nodeIndex == excludedNodeIndex) {
                    continue;
                }
                if (state.applyTranslation && channel.translationTimes != null && channel.translationValues != null) {
                    t[channel.nodeIndex] = sampleTranslation(channel.translationTimes, channel.translationValues, time);
                }
                if (channel.rotationTimes != null && channel.rotationValues != null) {
                    r[channel.nodeIndex] = sampleRotation(channel.rotationTimes, channel.rotationValues, time);
                }
            }

            Matrix4f[] local = new Matrix4f[hierarchy.nodes.length];
            for (int i = 0; i < hierarchy.nodes.length; i++) {
                Node n = hierarchy.nodes[i];
                Vector3f translation = t[i] != null ? t[i] : new Vector3f(n.tx, n.ty, n.tz);
                Quaternionf rotation = r[i] != null ? r[i] : new Quaternionf(n.rx, n.ry, n.rz, n.rw);
                local[i] = new Matrix4f().translationRotateScale(
                        translation.x, translation.y, translation.z,
                        rotation.x, rotation.y, rotation.z, rotation.w,
                        n.sx, n.sy, n.sz);
            }

            Matrix4f[] global = new Matrix4f[hierarchy.nodes.length];
            boolean[] done = new boolean[hierarchy.nodes.length];
            // Every node is evaluated, not only animated ones, because callers index the result by
            // node.
            for (int i = 0; i < hierarchy.nodes.length; i++) {
                computeGlobal(i, hierarchy.parents, local, global, done);
            }
            return global;
        }

        private static void computeGlobal(int node, int[] parents, Matrix4f[] local, Matrix4f[] global, boolean[] done) {
            if (done[node]) {
                return;
            }
            int parent = parents[node];
            if (parent >= 0) {
                computeGlobal(parent, parents, local, global, done);
                global[node] = new Matrix4f(global[parent]).mul(local[node]);
            } else {
                global[node] = new Matrix4f(local[node]);
            }
            done[node] = true;
        }

        /**
         * Times before the first key give a negative blend value that smoothSampleAlpha raises to
         * 0, so the first key is held; times at or past the last key hold the last value.
         */
        private static Vector3f sampleTranslation(float[] times, float[] values, float time) {
            int key = findKeyframe(times, time);
            if (key >= times.length - 1) {
                int base = (times.length - 1) * 3;
                return new Vector3f(values[base], values[base + 1], values[base + 2]);
            }
            float startTime = times[key];
            float endTime = times[key + 1];
            // A zero or negative interval uses alpha 0 instead of dividing by zero. Blending
            // ignores the sampler's interpolation setting; every channel gets this eased blend.
            float alpha = endTime <= startTime ? 0.0F : smoothSampleAlpha((time - startTime) / (endTime - startTime));
            int baseA = key * 3;
            int baseB = (key + 1) * 3;
            return new Vector3f(
                    Mth.m_14179_(alpha, values[baseA], values[baseB]),
                    Mth.m_14179_(alpha, values[baseA + 1], values[baseB + 1]),
                    Mth.m_14179_(alpha, values[baseA + 2], values[baseB + 2]));
        }

        /**
         * Both endpoints are normalized before slerp, so unnormalized file data still blends
         * between unit rotations; a single-key channel returns that key.
         */
        private static Quaternionf sampleRotation(float[] times, float[] values, float time) {
            int key = findKeyframe(times, time);
            if (key >= times.length - 1) {
                int base = (times.length - 1) * 4;
                return new Quaternionf(values[base], values[base + 1], values[base + 2], values[base + 3]).normalize();
            }
            float startTime = times[key];
            float endTime = times[key + 1];
            float alpha = endTime <= startTime ? 0.0F : smoothSampleAlpha((time - startTime) / (endTime - startTime));
            int baseA = key * 4;
            int baseB = (key + 1) * 4;
            Quaternionf a = new Quaternionf(values[baseA], values[baseA + 1], values[baseA + 2], values[baseA + 3]).normalize();
            Quaternionf b = new Quaternionf(values[baseB], values[baseB + 1], values[baseB + 2], values[baseB + 3]).normalize();
            return a.slerp(b, alpha);
        }

        /**
         * Linear scan for the segment whose end time lies after the sample time; returns the last
         * index when the time reaches or passes the final key, and 0 for one key.
         */
        private static int findKeyframe(float[] times, float time) {
            if (times.length <= 1) {
                return 0;
            }
            for (int i = 0; i < times.length - 1; i++) {
                if (time < times[i + 1]) {
                    return i;
                }
            }
            return times.length - 1;
        }

        /**
         * Smoother step 6t^5 - 15t^4 + 10t^3, with zero slope at both ends: t 0.5 gives 0.5 and t
         * 0.25 about 0.104.
         */
        private static float smoothSampleAlpha(float value) {
            float clamped = Mth.m_14036_(value, 0.0F, 1.0F);
            return clamped * clamped * clamped * (clamped * (clamped * 6.0F - 15.0F) + 10.0F);
        }
    }

    /**
     * Collects one node's translation and rotation arrays while channels are read; freeze passes
     * the same arrays to NodeChannel without copying.
     */
    private static final class MutableNodeChannel {
        private final int nodeIndex;
        private float[] translationTimes;
        private float[] translationValues;
        private float[] rotationTimes;
        private float[] rotationValues;

        private MutableNodeChannel(int nodeIndex) {
            this.nodeIndex = nodeIndex;
        }

        private NodeChannel freeze() {
            return new NodeChannel(nodeIndex, translationTimes, translationValues, rotationTimes, rotationValues);
        }
    }

    /**
     * Either pair stays null when the node only has the other kind of channel.
     */
    private record NodeChannel(int nodeIndex, float[] translationTimes, float[] translationValues,
            float[] rotationTimes, float[] rotationValues) {
    }

    private record NodeAnimationClip(String name, float duration, List<NodeChannel> channels) {
    }

    /**
     * A resolved accessor: little-endian buffer, start byte, stride and a count already clamped to
     * what the buffer holds.
     */
    private record AccessorView(ByteBuffer buffer, int componentType, int componentCount, int count, int stride,
            int offset, boolean normalized) {
    }

    /**
     * One draw call of one mesh instance. Bind-pose data and the static node matrix are fixed,
     * transformedPositions and transformedNormals are baked once here, and the skinned and
     * animated arrays are scratch buffers refilled on every pose.
     */
    private static final class Primitive {
        private final float[] positions;
        private final float[] normals;
        private final float[] uvs;
        private final float[] vertexColors;
        private final int[] indices;
        private final int[] jointIndices;
        private final float[] jointWeights;
        private final float[] color;
        private final int drawMode;
        private final int nodeIndex;
        private final Matrix4f modelTransform;
        private final Matrix3f normalTransform;
        /**
         * True when a node matrix exists and differs from the identity; otherwise the transformed
         * arrays are the raw arrays themselves.
         */
        private final boolean hasTransform;
        private final boolean doubleSided;
        private final boolean flipV;
        private final float[] transformedPositions;
        private final float[] transformedNormals;
        private float[] skinnedPositions;
        private float[] skinnedNormals;
        private float[] animatedPositions;
        private float[] animatedNormals;

        private Primitive(float[] positions, float[] normals, float[] uvs, float[] vertexColors,
                int[] indices, int[] jointIndices, float[] jointWeights, float[] color, int drawMode, int nodeIndex,
                Matrix4f modelTransform, Matrix3f normalTransform, boolean doubleSided, boolean flipV) {
            this.positions = positions;
            this.normals = normals;
            this.uvs = uvs;
            this.vertexColors = vertexColors;
            this.indices = indices;
            this.jointIndices = jointIndices;
            this.jointWeights = jointWeights;
            this.color = color;
            this.drawMode = drawMode;
            this.nodeIndex = nodeIndex;
            this.modelTransform = modelTransform;
            this.normalTransform = normalTransform;
            this.hasTransform = modelTransform != null && !this.modelTransform.equals(IDENTITY_MATRIX);
            this.doubleSided = doubleSided;
            this.flipV = flipV;
            // Baking at construction means static rendering does no matrix work per frame.
            this.transformedPositions = hasTransform ? applyPositionTransform(positions, modelTransform) : positions;
            this.transformedNormals = hasTransform && normals != null
                    ? applyNormalTransform(normals, normalTransform)
                    : normals;
        }

        private boolean hasTransform() {
            return hasTransform;
        }

        /**
         * Blends up to four joints per vertex. Weights at or below 0.0001 and joint indices
         * outside the matrix array are skipped, and the sum is divided by the weights that remain:
         * weights 0.5 and 0.3 give a total of 0.8. A vertex with no usable weight keeps its bind
         * position and normal.
         */
        private void skin(Matrix4f[] jointMatrices) {
            int vertexCount = positions.length / 3;
            // Scratch arrays are allocated once and reused; their contents belong to the most
            // recent call.
            if (skinnedPositions == null || skinnedPositions.length != positions.length) {
                skinnedPositions = new float[positions.length];
            }
            if (normals != null && (skinnedNormals == null || skinnedNormals.length != normals.length)) {
                skinnedNormals = new float[normals.length];
            }

            for (int vertex = 0; vertex < vertexCount; vertex++) {
                int p = vertex * 3;
                // jointIndices and jointWeights hold four entries per vertex, so vertex v starts
                // at v * 4.
                int w = vertex * 4;
                float px = positions[p];
                float py = positions[p + 1];
                float pz = positions[p + 2];
                float nx = normals != null ? normals[p] : 0.0F;
                float ny = normals != null ? normals[p + 1] : 1.0F;
                float nz = normals != null ? normals[p + 2] : 0.0F;

                float outX = 0.0F;
                float outY = 0.0F;
                float outZ = 0.0F;
                float outNx = 0.0F;
                float outNy = 0.0F;
                float outNz = 0.0F;
                float total = 0.0F;

                for (int i = 0; i < 4; i++) {
                    float weight = jointWeights[w + i];
                    if (weight <= 0.0001F) {
                        continue;
                    }
                    int joint = jointIndices[w + i];
                    if (joint < 0 || joint >= jointMatrices.length) {
                        continue;
                    }
                    Matrix4f m = jointMatrices[joint];
                    outX += (m.m00() * px + m.m10() * py + m.m20() * pz + m.m30()) * weight;
                    outY += (m.m01() * px + m.m11() * py + m.m21() * pz + m.m31()) * weight;
                    outZ += (m.m02() * px + m.m12() * py + m.m22() * pz + m.m32()) * weight;

                    if (skinnedNormals != null) {
                        // Normals use the upper 3x3 of each joint matrix, without translation, and
                        // are renormalized after blending.
                        outNx += (m.m00() * nx + m.m10() * ny + m.m20() * nz) * weight;
                        outNy += (m.m01() * nx + m.m11() * ny + m.m21() * nz) * weight;
                        outNz += (m.m02() * nx + m.m12() * ny + m.m22() * nz) * weight;
                    }
                    total += weight;
                }

                if (total > 0.0001F) {
                    float inv = 1.0F / total;
                    skinnedPositions[p] = outX * inv;
                    skinnedPositions[p + 1] = outY * inv;
                    skinnedPositions[p + 2] = outZ * inv;
                    if (skinnedNormals != null) {
                        float snx = outNx * inv;
                        float sny = outNy * inv;
                        float snz = outNz * inv;
                        float len = Mth.m_14116_(snx * snx + sny * sny + snz * snz);
                        if (len > 0.0001F) {
                            snx /= len;
                            sny /= len;
                            snz /= len;
                        } else {
                            snx = 0.0F;
                            sny = 1.0F;
                            snz = 0.0F;
                        }
                        skinnedNormals[p] = snx;
                        skinnedNormals[p + 1] = sny;
                        skinnedNormals[p + 2] = snz;
                    }
                } else {
                    skinnedPositions[p] = px;
                    skinnedPositions[p + 1] = py;
                    skinnedPositions[p + 2] = pz;
                    if (skinnedNormals != null) {
                        skinnedNormals[p] = nx;
                        skinnedNormals[p + 1] = ny;
                        skinnedNormals[p + 2] = nz;
                    }
                }
            }
        }

        /**
         * Poses the raw positions with an animated global matrix, replacing the static node
         * matrix; normals use that matrix's inverse-transpose and are renormalized.
         */
        private void applyNodeTransform(Matrix4f nodeTransform) {
            if (animatedPositions == null || animatedPositions.length != positions.length) {
                animatedPositions = new float[positions.length];
            }
            applyPositionTransform(positions, nodeTransform, animatedPositions);

            if (normals == null) {
                // With no source normals the animated normals stay null, and emit falls back to a
                // face normal for every triangle.
                animatedNormals = null;
                return;
            }
            if (animatedNormals == null || animatedNormals.length != normals.length) {
                animatedNormals = new float[normals.length];
            }
            Matrix3f animatedNormalTransform = new Matrix3f(nodeTransform).invert().transpose();
            applyNormalTransform(normals, animatedNormalTransform, animatedNormals);
        }

        /**
         * Variant that returns a new array of the same length, filled by the three-argument
         * overload.
         */
        private static float[] applyPositionTransform(float[] positions, Matrix4f transform) {
            float[] out = Arrays.copyOf(positions, positions.length);
            applyPositionTransform(positions, transform, out);
            return out;
        }

        private static void applyPositionTransform(float[] positions, Matrix4f transform, float[] out) {
            for (int p = 0; p + 2 < out.length; p += 3) {
                float px = positions[p];
                float py = positions[p + 1];
                float pz = positions[p + 2];
                out[p] = transform.m00() * px + transform.m10() * py + transform.m20() * pz + transform.m30();
                out[p + 1] = transform.m01() * px + transform.m11() * py + transform.m21() * pz + transform.m31();
                out[p + 2] = transform.m02() * px + transform.m12() * py + transform.m22() * pz + transform.m32();
            }
        }

        private static float[] applyNormalTransform(float[] normals, Matrix3f transform) {
            float[] out = Arrays.copyOf(normals, normals.length);
            applyNormalTransform(normals, transform, out);
            return out;
        }

        /**
         * Each transformed normal is renormalized; a length at or below 0.0001 gives (0, 1, 0).
         */
        private static void applyNormalTransform(float[] normals, Matrix3f transform, float[] out) {
            for (int p = 0; p + 2 < out.length; p += 3) {
                float nx = normals[p];
                float ny = normals[p + 1];
                float nz = normals[p + 2];
                float tx = transform.m00() * nx + transform.m10() * ny + transform.m20() * nz;
                float ty = transform.m01() * nx + transform.m11() * ny + transform.m21() * nz;
                float tz = transform.m02() * nx + transform.m12() * ny + transform.m22() * nz;
                float len = Mth.m_14116_(tx * tx + ty * ty + tz * tz);
                if (len > 0.0001F) {
                    out[p] = tx / len;
                    out[p + 1] = ty / len;
                    out[p + 2] = tz / len;
                } else {
                    out[p] = 0.0F;
                    out[p + 1] = 1.0F;
                    out[p + 2] = 0.0F;
                }
            }
        }
    }

    /**
     * Node indices of the joints the HUGGY pose drives, each -1 when none of its candidate names
     * exists.
     */
    private record HuggyRefs(
            int cog,
            int head,
            int leftClavicle,
            int rightClavicle,
            int leftUpperArm,
            int rightUpperArm,
            int leftThigh,
            int rightThigh,
            int leftKnee,
            int rightKnee) {
        private static final HuggyRefs EMPTY = new HuggyRefs(-1, -1, -1, -1, -1, -1, -1, -1, -1, -1);

        private static HuggyRefs fromNames(Map<String, Integer> names) {
            // Candidates are tried in order and the first hit wins: a skeleton with both body_jnt2
            // and cog uses body_jnt2 for cog unless body_jnt1 exists.
            return new HuggyRefs(
                    firstPresent(names, "body_jnt1", "body_jnt2", "body_splineik_jnt1", "cog"),
                    firstPresent(names, "head_jnt", "head_con_pin", "head"),
                    firstPresent(names, "lf_shoulder_jnt", "l_clavicle"),
                    firstPresent(names, "rt_shoulder_jnt", "r_clavicle"),
                    firstPresent(names, "lf_arm_jnt1", "l_shoulder", "l_upperarm"),
                    firstPresent(names, "rt_arm_jnt1", "r_shoulder", "r_upperarm"),
                    firstPresent(names, "lf_leg_splineik_jnt1", "lf_leg_jnt1", "l_thigh"),
                    firstPresent(names, "rt_leg_splineik_jnt1", "rt_leg_jnt1", "r_thigh"),
                    firstPresent(names, "lf_leg_splineik_jnt6", "lf_leg_splineik_jnt5", "joint8"),
                    firstPresent(names, "rt_leg_splineik_jnt6", "rt_leg_splineik_jnt5", "joint812"));
        }

        /**
         * For each candidate an exact key lookup comes first, then a case-insensitive scan of
         * every key, before the next candidate is tried.
         */
        private static int firstPresent(Map<String, Integer> names, String... candidates) {
            for (String candidate : candidates) {
                Integer value = names.get(candidate);
                if (value != null) {
                    return value;
                }
                for (Map.Entry<String, Integer> entry : names.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase(candidate)) {
                        return entry.getValue();
                    }
                }
            }
            return -1;
        }
    }

    /**
     * Axis-aligned box in model space, measured after node matrices or rest-pose skinning.
     */
    private record Bounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
    }
}
