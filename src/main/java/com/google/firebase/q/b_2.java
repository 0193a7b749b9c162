package com.google.firebase.q;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.n;
import com.google.firebase.components.r;

import java.util.ArrayList;
import java.util.List;

public class b_2 implements r {

    @Override
    public List<n<?>> a(ComponentRegistrar registrar) {

        List<n<?>> result = new ArrayList<>();

        for (n<?> base : registrar.getComponents()) {

            String name = base.e();

            if (name != null) {

                // 🔥 重要：base をそのまま wrap（インスタンスを絶対混ぜない）
                final n<?> original = base;
                base = original.p(container ->
                        {
                            try {
                                c_2.b(name);
                                return original.d().a(container);
                            } finally {
                                c_2.a();
                            }
                        }
                );
            }
            result.add(base);
        }
        return result;
    }
}
