package io.moderne.knowledge.model;

import java.util.List;

/**
 * What the model infers about a method.
 */
public record MethodDescription(String description, String descriptionOfReturnedValue,
                                List<Technique> techniquesInUse) {
    public record Technique(String nameOrShortDescription) {
    }
}
