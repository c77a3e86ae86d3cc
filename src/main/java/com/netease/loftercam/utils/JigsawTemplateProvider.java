/*
 * Lazily parses the collage template asset once into a process-wide singleton: a JSON array
 * indexed by photo count minus one, each entry a list of templates, each template a list of
 * integer cells in percent. getPositions hands out the parsed list for a slot index, or an empty
 * list when the index is out of range.
 */
package com.netease.loftercam.utils;

import android.content.Context;
import android.graphics.RectF;

import com.netease.loftercam.entity.JigsawPosition;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Collage templates from assets/jigsaw_templates.json: for 1..4 photos a list of templates, each a list of
 * cells [left, top, right, bottom] in percent of the collage area.
 */
public class JigsawTemplateProvider {
    private static JigsawTemplateProvider instance;
    private final List<List<JigsawPosition>> templates = new ArrayList<>();

    private JigsawTemplateProvider(Context context) {
        try (InputStream in = context.getAssets().open("jigsaw_templates.json")) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            JSONArray counts = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < counts.length(); i++) {
                List<JigsawPosition> list = new ArrayList<>();
                JSONArray group = counts.getJSONArray(i);
                for (int j = 0; j < group.length(); j++) {
                    List<RectF> slots = new ArrayList<>();
                    JSONArray cells = group.getJSONArray(j);
                    for (int k = 0; k < cells.length(); k++) {
                        JSONArray c = cells.getJSONArray(k);
                        // Dividing by 100f turns percent into 0..1 fractions: [0, 50, 100, 100]
                        // becomes (0, 0.5, 1, 1).
                        slots.add(new RectF(c.getInt(0) / 100f, c.getInt(1) / 100f, c.getInt(2) / 100f, c.getInt(3) / 100f));
                    }
                    list.add(new JigsawPosition(slots));
                }
                templates.add(list);
            }
        } catch (Exception e) {
            // On any read or parse error, templates keeps only the groups finished before it,
            // possibly none.
            e.printStackTrace();
        }
    }

    public static synchronized JigsawTemplateProvider getInstance(Context context) {
        if (instance == null) {
            instance = new JigsawTemplateProvider(context.getApplicationContext());
        }
        return instance;
    }

    /** The templates for slotIndex + 1 photos (list index = template id); none outside 0..3. */
    public List<JigsawPosition> getPositions(int slotIndex) {
        return slotIndex >= 0 && slotIndex < templates.size() ? templates.get(slotIndex) : new ArrayList<JigsawPosition>();
    }
}
