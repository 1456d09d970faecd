package app;

public aspect Trace {
}
