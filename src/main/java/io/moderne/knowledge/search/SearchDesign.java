/*
 * Declares an LLM assistant with one call that fills the `prompt` and `classDescriptionTable`
 * template variables and returns the model's reply text.
 */
package io.moderne.knowledge.search;

import dev.langchain4j.service.SystemMessage;
import dev.langchain4j.service.UserMessage;
import dev.langchain4j.service.V;

public interface SearchDesign {
    @SystemMessage(fromResource = "prompts/system.txt")
    @UserMessage(fromResource = "prompts/searchDesign.txt")
    String writeSearchResult(@V("prompt") String prompt, @V("classDescriptionTable") String classDescriptionTable);
}
