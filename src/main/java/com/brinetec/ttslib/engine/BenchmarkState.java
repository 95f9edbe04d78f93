package com.brinetec.ttslib.engine;

/**
 * The states a CpuBenchmark can be in.
 */
enum BenchmarkState {
    STOPPED,
    RUNNING,
    PAUSED
}
