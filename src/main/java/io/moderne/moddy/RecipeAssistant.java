/*
 * Asks a language model for a better display name and description of a recipe, sending its current
 * name, description and trimmed source, then applies both suggestions through the recipe's
 * with-methods.
 */
package io.moderne.moddy;

import dev.langchain4j.service.AiServices;

import io.github.resilience4j.ratelimiter.RateLimiter;
import io.moderne.knowledge.model.LanguageModel;

import org.openrewrite.rewrite.Recipe;

public class RecipeAssistant {
    private final AiServices<RecipeChat> aiServices;
    private final RateLimiter rateLimiter;

    public RecipeAssistant(LanguageModel model) {
        this.aiServices = model.getAiServices(RecipeChat.class);
        this.rateLimiter = model.getRateLimiter();
    }

    public Recipe improveRecipeDescriptor(Recipe recipe) {
        // If no permit arrives within the limiter's timeout, resilience4j throws
        // RequestNotPermitted and the model is not called.
        return rateLimiter.executeSupplier(() -> {
            SuggestedRecipeDescriptor suggested = aiServices.build().improveRecipeDescriptor(
                recipe.getDisplayName(),
                recipe.getDescription(),
                recipe.getTree().printTrimmed(recipe.getCursor()));

            return recipe
                .withDisplayName(suggested.displayName())
                .withDescription(suggested.description());
        });
    }
}
