/*
 * Declares the model call: prompts load from classpath resources, the three arguments fill their
 * named template variables, and the reply is parsed into a SuggestedRecipeDescriptor.
 */
package io.moderne.moddy;

import dev.langchain4j.service.SystemMessage;
import dev.langchain4j.service.UserMessage;
import dev.langchain4j.service.V;

public interface RecipeChat {
    @SystemMessage(fromResource = "prompts/system.txt")
    @UserMessage(fromResource = "prompts/improve-recipe-descriptors.txt")
    SuggestedRecipeDescriptor improveRecipeDescriptor(
            @V("displayName") String displayName,
            @V("description") String description,
            @V("recipe") String recipe);
}
