package app.registry;

// A registered component (the value type of ComponentRegistry).
public class Component {
}
