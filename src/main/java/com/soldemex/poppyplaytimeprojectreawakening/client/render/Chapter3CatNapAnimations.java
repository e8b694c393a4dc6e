/*
 * Holds PoseSample, a snapshot made of three parallel arrays: node names, translations and
 * rotations. It also carries an active flag.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class Chapter3CatNapAnimations {
    private Chapter3CatNapAnimations() {
    }

    public record PoseSample(
            boolean active,
            String[] nodeNames,
            Vector3f[] translations,
            Quaternionf[] rotations
    ) {
    }
}
