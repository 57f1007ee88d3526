/*
 * Holds the model's proposed display name and description for one recipe.
 */
package io.moderne.moddy;

public record SuggestedRecipeDescriptor(String displayName, String description) {
}
