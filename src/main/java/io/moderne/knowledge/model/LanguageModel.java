package io.moderne.knowledge.model;

import dev.langchain4j.model.chat.Capability;
import dev.langchain4j.model.chat.ChatModel;
import dev.langchain4j.model.googleai.GoogleAiGeminiChatModel;
import dev.langchain4j.service.AiServices;

import io.github.resilience4j.ratelimiter.RateLimiter;
import io.github.resilience4j.ratelimiter.RateLimiterConfig;

import java.time.Duration;

import org.jspecify.annotations.Nullable;

/**
 * The language models that the recipes ask. GEMINI reads its API key from GEMINI_API_KEY and,
 * when GEMINI_BASE_URL is set, talks to that server instead of Google's.
 */
public enum LanguageModel {
    GEMINI("gemini-2.5-flash", 100);

    private final String modelName;

    /**
     * One limiter a model, shared by all its callers: a call waits at most a minute for a permit.
     */
    private final RateLimiter rateLimiter;

    private @Nullable ChatModel chatModel;

    LanguageModel(String modelName, int requestsPerMinute) {
        this.modelName = modelName;
        this.rateLimiter = RateLimiter.of(name(), RateLimiterConfig.custom()
                .limitForPeriod(requestsPerMinute)
                .limitRefreshPeriod(Duration.ofMinutes(1))
                .timeoutDuration(Duration.ofMinutes(1))
                .build());
    }

    public <T> AiServices<T> getAiServices(Class<T> serviceInterface) {
        return AiServices.builder(serviceInterface).chatModel(getChatModel());
    }

    public <T> T getAssistant(Class<T> serviceInterface) {
        return getAiServices(serviceInterface).build();
    }

    public RateLimiter getRateLimiter() {
        return rateLimiter;
    }

    private synchronized ChatModel getChatModel() {
        if (chatModel == null) {
            // Records are answered against their JSON schema, which Gemini takes as a response schema.
            chatModel = GoogleAiGeminiChatModel.builder()
                    .apiKey(System.getenv("GEMINI_API_KEY"))
                    .baseUrl(System.getenv("GEMINI_BASE_URL"))
                    .modelName(modelName)
                    .supportedCapabilities(Capability.RESPONSE_FORMAT_JSON_SCHEMA)
                    .build();
        }
        return chatModel;
    }
}
