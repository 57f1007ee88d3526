/*
 * An OpenRewrite recipe that replaces each matched recipe's tree with one whose display name and
 * description a language model has rewritten.
 */
package io.moderne.moddy;

import io.moderne.knowledge.model.LanguageModel;

import org.openrewrite.ExecutionContext;
import org.openrewrite.Recipe;
import org.openrewrite.TreeVisitor;

public class ImproveRecipeDescriptors extends Recipe {
    @Override
    public String getDisplayName() {
        return "Improve recipe descriptors";
    }

    @Override
    public String getDescription() {
        return "Improving recipe display names and descriptions in turn improves Moddy.";
    }

    @Override
    public TreeVisitor<?, ExecutionContext> getVisitor() {
        // One assistant serves every match this visitor handles, so its model services and rate
        // limiter are reused across them.
        RecipeAssistant assistant = new RecipeAssistant(LanguageModel.GEMINI);
        return new org.openrewrite.rewrite.Recipe.Matcher().asVisitor(recipe ->
            assistant.improveRecipeDescriptor(recipe).getTree()
        );
    }
}
