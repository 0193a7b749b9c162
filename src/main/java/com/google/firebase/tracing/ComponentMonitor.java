/*
 * Wraps each named component from a registrar so that building its instance runs between
 * FirebaseTrace.pushTrace and FirebaseTrace.popTrace, using the component's name. Components with
 * no name pass through unchanged, and the returned list keeps the registrar's order.
 */
package com.google.firebase.tracing;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class ComponentMonitor implements ComponentRegistrarProcessor {

    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {

        List<Component<?>> result = new ArrayList<>();

        for (Component<?> base : registrar.getComponents()) {

            String name = base.getName();

            if (name != null) {

                // 🔥 重要：base をそのまま wrap（インスタンスを絶対混ぜない）
                @SuppressWarnings("unchecked") final Component<Object> original = (Component<Object>) base;
                // The component returned by withFactory takes the place of base in the result. Its
                // factory calls the original factory captured in original, and the finally block
                // pops the trace even when create throws.
                base = original.withFactory(container ->
                        {
                            try {
                                FirebaseTrace.pushTrace(name);
                                return original.getFactory().create(container);
                            } finally {
                                FirebaseTrace.popTrace();
                            }
                        }
                );
            }
            result.add(base);
        }
        return result;
    }
}
