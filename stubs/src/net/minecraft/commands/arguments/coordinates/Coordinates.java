// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Three world coordinates, each absolute or relative (~) to the source's position. */
public final class Coordinates {
    private final boolean[] relative;
    private final double[] values;

    private Coordinates(boolean[] relative, double[] values) {
        this.relative = relative;
        this.values = values;
    }

    /** blocks: absolute values must be whole numbers; otherwise whole absolute x/z are moved to the block centre. */
    static Coordinates parse(StringReader reader, boolean blocks) throws CommandSyntaxException {
        boolean[] relative = new boolean[3];
        double[] values = new double[3];
        int start = reader.getCursor();
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw reader.error("Incomplete (expected 3 coordinates)");
                }
                reader.skip();
            }
            // The game also parses ^ local coordinates, resolved against the source's facing; this
            // stub rejects any ^ with a syntax error.
            if (reader.canRead() && reader.peek() == '^') {
                throw reader.error("Local coordinates (^) are not supported here");
            }
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) {
                reader.skip();
                if (reader.canRead() && reader.peek() != ' ') values[i] = reader.readDouble();
            } else if (blocks) {
                values[i] = reader.readInt();
            } else {
                int at = reader.getCursor();
                values[i] = reader.readDouble();
                if (i != 1 && reader.getString().substring(at, reader.getCursor()).indexOf('.') < 0) values[i] += 0.5;
            }
        }
        return new Coordinates(relative, values);
    }

    public Vec3 m_6955_(CommandSourceStack source) {
        Vec3 origin = source.m_81371_();
        return new Vec3(values[0] + (relative[0] ? origin.f_82479_ : 0), values[1] + (relative[1] ? origin.f_82480_ : 0),
                values[2] + (relative[2] ? origin.f_82481_ : 0));
    }

    public BlockPos m_119568_(CommandSourceStack source) {
        Vec3 pos = m_6955_(source);
        return new BlockPos((int) Math.floor(pos.f_82479_), (int) Math.floor(pos.f_82480_), (int) Math.floor(pos.f_82481_));
    }
}
